/*
 * Read-only description of one game slot: who holds it, its name, whether it is human or bot, its
 * bot level and its team. The constructor sets every field, so the initial values below are always
 * overwritten.
 */
package barricade.network.common;

/**
 * One slot of a network game: type 0 human (clientId "" while free), 1 bot.
 */
public class PlayerInfo {

	private String clientId = null;
	private String name = null;
	private byte type = 0;
	private byte botLevel = 0;
	private byte teamNumber = 0;

	public PlayerInfo ( String clientId, String name, byte type, byte botLevel, byte teamNumber ) {
		this.clientId = clientId;
		this.name = name;
		this.type = type;
		this.botLevel = botLevel;
		this.teamNumber = teamNumber;
	}

	public String getClientId () { return this.clientId; }
	public String getName () { return this.name; }
	public byte getType () { return this.type; }
	public byte getBotLevel () { return this.botLevel; }
	public byte getTeamNumber () { return this.teamNumber; }

	public String toString () {
		// Multi-line form with one tab-indented line per field, suited to logs.
		return "PlayerInfo content: " + "\n\tclientId: " + clientId + "\n\tname: " + name + "\n\ttype: " + type + "\n\tbotLevel: " + botLevel + "\n\tteamNumber: " + teamNumber;
	}

}
