/*
 * Describes one game's setup as a value: its id, creator, state byte, rule flags, board checksum,
 * slots and spectators. Slots are two parallel arrays, players and enabledPlayer, indexed by the
 * same slot number. Every slot query first tests enabledPlayer, then checks the PlayerInfo's type
 * against Game.HUMAN or Game.BOT and whether its clientId or name is empty. The board checksum is
 * the only field changed after construction: the two translate methods pass it through Initializer
 * and overwrite it in place, so applying one twice converts an already converted value. Equality
 * and hashing use gameId alone.
 */
package barricade.network.common;

import barricade.Barricade;
import barricade.core.Game;
import barricade.init.Initializer;

import java.util.HashMap;
import java.util.Map;

import tools.ProgramVersion;

public class GameInfo {

	private String gameId = null;
	private String creatorId = null; 
	private String name = null;
	private String creatorUserName = null;
	private byte state = -1;
	/**
	 * Loops run over enabledPlayer.length and index players, while toString runs over players and
	 * indexes enabledPlayer, so both arrays need the same length. A null entry is tolerated in a
	 * disabled slot, because the slot tests check enabledPlayer before calling into the
	 * PlayerInfo.
	 */
	private PlayerInfo[] players = null;
	private boolean[] enabledPlayer = null;
	/**
	 * The constructor replaces this empty map with the caller's map, keeping the caller's
	 * reference.
	 */
	private Map < String, String > spectators = new HashMap < String, String > (); // key: clientId of a spectator , value: user name of a spectator
	private long boardChecksum = 0L;

	private boolean randomFirstPlayer = true;
	private int startingPlayerIndex = -1;
	private boolean teamGame = false;    
	private int numberOfTeams = -1;
	private boolean sixPlaysAgain = false;
	private boolean moveHelpAllowed = true;
	private boolean accessPasswordNeeded = false;
	private int version = -1;

	public GameInfo ( String gameId, int version, String creatorId, String creatorUserName, String name, byte state, boolean [] enabledPlayer, PlayerInfo[] players, Map < String, String > spectators, long boardChecksum, boolean randomFirstPlayer, int startingPlayerIndex, boolean teamGame, int numberOfTeams, boolean sixPlaysAgain, boolean moveHelpAllowed, boolean accessPasswordNeeded ) {
		this.gameId = gameId;
		this.version = version;
		this.creatorId = creatorId;
		this.creatorUserName = creatorUserName;
		this.name = name;
		this.state = state;
		this.enabledPlayer = enabledPlayer;
		this.players = players;
		this.spectators = spectators;
		this.boardChecksum = boardChecksum;
		this.randomFirstPlayer = randomFirstPlayer;
		this.startingPlayerIndex = startingPlayerIndex;
		this.teamGame = teamGame;
		this.numberOfTeams = numberOfTeams;
		this.sixPlaysAgain = sixPlaysAgain;
		this.moveHelpAllowed = moveHelpAllowed;
		this.accessPasswordNeeded = accessPasswordNeeded;
	}
	
	/**
	 * Translates the board checksum of this object from the current program version to some given program version.
	 * @param version: the target program version
	 */
	public void translateToProgramVersion ( ProgramVersion version ) {
		// The converted value replaces the stored one, so a second call converts the already
		// converted checksum again.
		long boardChecksumVersion = Initializer.convertBoardChecksumToVersion ( version, this.boardChecksum );
		Barricade.logger.finest ( "Game id " + this.gameId + " translated from current version " + Barricade.CURRENT_VERSION + " to version " + version + " : board checksum translation : " + this.boardChecksum + " -> " + boardChecksumVersion );
		this.boardChecksum = boardChecksumVersion;
	}
	
	/**
	 * Translates the board checksum of this object from some given program version to the current program version.
	 * @param version: the source program version
	 */
	public void translateFromProgramVersion ( ProgramVersion version ) {		
		// Reverse of translateToProgramVersion, and it likewise replaces boardChecksum in place.
		long boardChecksumVersion = Initializer.convertBoardChecksumFromVersion ( version, this.boardChecksum );
		Barricade.logger.finest ( "Game id " + this.gameId + " translated from version " + version + " to current version " + Barricade.CURRENT_VERSION + " : board checksum translation : " + this.boardChecksum + " -> " + boardChecksumVersion );
		this.boardChecksum = boardChecksumVersion;
	}
	
	/**
	 * Games are equal when their gameIds match, consistent with hashCode; state, players and other
	 * fields are ignored.
	 */
	public boolean equals ( Object o ) {
		if ( !( o instanceof GameInfo ) ) {
			return false;
		}

		return ( ( GameInfo ) o ).getGameId ().equals ( this.gameId );
	}

	public int hashCode () {
		return this.gameId.hashCode ();
	}

	public String getGameId () {
		return this.gameId;
	}
	
	public boolean isMoveHelpAllowed () {
		return this.moveHelpAllowed;
	}
	
	public boolean isAccessPasswordNeeded () {
		return this.accessPasswordNeeded;
	}

	public String toString () {

		String ret = "" +
		"GameInfo content: ";
		
		ret = ret + 
		"\n\t" + "state: " + GameHandlerStateMachine.stateToString ( state ) +
		"\n\t" + "gameId: " + gameId +
		"\n\t" + "version: " + version +
		"\n\t" + "creatorId: " + creatorId +
		"\n\t" + "creatorUserName: " + creatorUserName +
		"\n\t" + "boardChecksum: " + boardChecksum +
		"\n\t" + "randomFirstPlayer: " + randomFirstPlayer +
		"\n\t" + "startingPlayerIndex: " + startingPlayerIndex + 
		"\n\t" + "teamGame: " + teamGame + 
		"\n\t" + "numberOfTeams: " + numberOfTeams +
		"\n\t" + "sixPlaysAgain: " + sixPlaysAgain +
		"\n\t" + "moveHelpAllowed: " + moveHelpAllowed + 
		"\n\t" + "accessPasswordNeeded: " + accessPasswordNeeded;

		ret = ret + "\n--------";
		ret = ret + "\n" + "PLAYERS:";
		ret = ret + "\n--------\n";

		String playersSummary = "";
		int index = 0;
		for ( PlayerInfo pi : players ) {
			// index advances with the loop, pairing each players entry with the enabled flag of
			// the same slot, and a null PlayerInfo is printed as "null".
			playersSummary += enabledPlayer [ index++ ] ? "[enabled] : " : "[disabled] : ";
			playersSummary += ( pi == null ) ? "" + pi : pi.toString ();
			playersSummary = playersSummary + "\n--------\n";
		}
		
		// With an empty players array the summary is empty, so an extra separator closes the
		// PLAYERS block.
		ret = ret + playersSummary + ( playersSummary.equals ( "" ) ? "--------\n" : "" );

		ret = ret + "\n-----------";
		ret = ret +  "\n" + "SPECTATORS:";
		ret = ret + "\n-----------\n";

		String spectatorsSummary = "";
		// Spectators are listed in the map's own iteration order.
		for ( String spectatorClientId : spectators.keySet () ) {
			spectatorsSummary = spectatorsSummary + 
			"Spectator: " +
			"\n\t" + "clientId: " + spectatorClientId +
			"\n\t" + "name: " + spectators.get ( spectatorClientId ) +
			"\n-----------\n";
		}

		ret = ret + spectatorsSummary + ( spectatorsSummary.equals ( "" ) ? "-----------\n" : "" );

		return ret;
	}

	public byte getState () {
		return this.state;
	}
	
	public boolean isTeamGame () {
		return this.teamGame;
	}
	
	public int getVersion () {
		return this.version;
	}

	public String getCreatorId () {
		return this.creatorId;
	}
	
	public String getCreatorUserName () {
		return this.creatorUserName;
	}
	
	public String getName () {
		return this.name;
	}
	
	public PlayerInfo[] getPlayers () {
		return this.players;
	}
	
	public Map < String, String > getSpectators () {
		return this.spectators;
	}
	
	public long getBoardChecksum () {
		return this.boardChecksum;
	}
	
	public boolean[] getEnabledPlayer () {
		return this.enabledPlayer;
	}
	
	public boolean isGameInitializing () {
		return this.state == GameHandlerStateMachine.INITIALIZING;
	}
	
	/**
	 * Any state other than INITIALIZING counts as in progress, so this is always the negation of
	 * isGameInitializing.
	 */
	public boolean isGameInProgress () {
		return this.state != GameHandlerStateMachine.INITIALIZING;
	}
	
	public boolean isPlayerEnabled ( int index ) {
		// index must lie within the slot arrays, otherwise ArrayIndexOutOfBoundsException is
		// thrown.
		return enabledPlayer [ index ];
	}
	
	public int getNPlayers () {
		// Counts all slots, enabled or not, since it returns the array length.
		return enabledPlayer.length;
	}
	
	public boolean isPlayingPlayer ( int index ) {
		final PlayerInfo pi = players [ index ];
		// A human slot counts as playing only if its name is non-empty, while a bot slot counts
		// whenever it is enabled.
		return enabledPlayer [ index ] && pi.getType () == Game.HUMAN && pi.getName ().length () > 0 ||   // human player
		       enabledPlayer [ index ] && pi.getType () == Game.BOT   // autopilot (bot)
		;
		
	}
	
	public boolean isHumanPlayingPlayer ( int index ) {
		final PlayerInfo pi = players [ index ];
		return enabledPlayer [ index ] && pi.getType () == Game.HUMAN && pi.getName ().length () > 0;
	}
	
	public boolean isBotPlayingPlayer ( int index ) {
		final PlayerInfo pi = players [ index ];
		return enabledPlayer [ index ] && pi.getType () == Game.BOT;
	}
	
	public int getNPlayingPlayers () {
		int count = 0;
		for ( int index = 0; index < enabledPlayer.length; index++ ) {
			PlayerInfo pi = players [ index ];
			// Here a human counts by a non-empty clientId rather than by name. For enabled [true,
			// true, true, false] holding a HUMAN with clientId "a", a HUMAN with "" and a BOT, the
			// count is 2.
			if ( enabledPlayer [ index ] && ( pi.getType () == Game.BOT || pi.getType () == Game.HUMAN && pi.getClientId ().length () > 0 ) ) {
				count++;
			}   // end if
		}   // end for
		return count; 
	}
	
	public int getNHumanPlayingPlayers () {
		int count = 0;
		for ( int index = 0; index < enabledPlayer.length; index++ ) {
			PlayerInfo pi = players [ index ];
			if ( enabledPlayer [ index ] && pi.getType () == Game.HUMAN && pi.getClientId ().length () > 0 ) {
				count++;
			}   // end if
		}   // end for
		return count;
	}
	
	public int getNEnabledPlayers () {
		int count = 0;
		for ( int index = 0; index < enabledPlayer.length; index++ ) {
			if ( enabledPlayer [ index ] ) {
				count++;
			}
		}
		return count;
	}

	public boolean isRandomFirstPlayer () {
		return this.randomFirstPlayer;
	}
	
	public int getStartingPlayerIndex () {
		return this.startingPlayerIndex;
	}

	/**
	 * Checks if a given clientId is an applier or a spectator in this game.
	 */
	public boolean isPartOfGame ( String clientId ) {
		return isApplier ( clientId ) || isSpectator ( clientId );
	}
	
	public boolean isSpectator ( String clientId )  {
		return spectators.containsKey ( clientId );
	}
	
	public boolean isApplier ( String clientId ) {
		for ( int i = 0; i < enabledPlayer.length; i++ ) {
			// A slot matches when it is enabled, human and holds exactly this clientId; free human
			// slots carry an empty clientId, so an empty argument matches the first free slot.
			if ( enabledPlayer [ i ] && players [ i ].getType () == Game.HUMAN && players [ i ].getClientId ().equals ( clientId ) ) {
				return true;
			}   // end if
		}   // end for
		return false;
	}

	/**
	 * Returns the slot index of a given clientId (of an applier).
	 * Returns -1 if clientId is not the clientId of an applier in this game.
	 */
	public int findApplierSlot ( String clientId ) {
		for ( int i = 0; i < enabledPlayer.length; i++ ) {
			// Uses the same test as isApplier and returns the lowest matching slot.
			if ( enabledPlayer [ i ] && players [ i ].getType () == Game.HUMAN && players [ i ].getClientId ().equals ( clientId ) ) {
				return i;
			}   // end if
		}   // end for

		return -1;
	}
	
	public int getPlayerIndex ( String clientId ) {
		for ( int i = 0; i < enabledPlayer.length; i++ ) {
			// Same test and result as findApplierSlot.
			if ( enabledPlayer [ i ] && players[i].getType () == Game.HUMAN && players[i].getClientId ().equals ( clientId ) ) {
				return i;
			}   // end if
		}   // end for
		return -1;
	}
	
	public int getNumberOfTeams () {
		return this.numberOfTeams;
	}
	
	public int computeMaxPossibleNumberOfTeams () throws IllegalStateException {
		final int nEnabledPlayers = this.getNEnabledPlayers ();
		// Fewer than three enabled players are rejected with IllegalStateException; otherwise the
		// maximum is one less than the enabled count, so 4 enabled players allow at most 3 teams.
		if ( nEnabledPlayers < 3 ) {
			throw new IllegalStateException ( "This should not happen" );
		}   // end if
		return nEnabledPlayers - 1;
	}
	
	public int getFirstFreeHumanSlot () {
		for ( int i = 0; i < enabledPlayer.length; i++ ) {
			// A free human slot is enabled, of type HUMAN and has an empty clientId; the lowest
			// such index is returned, or -1 when none exists.
			if ( enabledPlayer [ i ] && players [ i ].getType () == Game.HUMAN && players [ i ].getClientId ().length () == 0 ) {
				return i;
			}
		}
		return -1;
	}
	
	public boolean hasFreeHumanSlot () {

		// Same test as getFirstFreeHumanSlot, so this equals getFirstFreeHumanSlot () != -1.
		for ( int i = 0; i < enabledPlayer.length; i++ ) {
			if ( enabledPlayer [ i ] && players [ i ].getType () == Game.HUMAN && players [ i ].getClientId ().length () == 0 ) {
				return true;
			}
		}
		return false;
	}
	
	public PlayerInfo getPlayer ( int index ) {
		return this.players [ index ];
	}
	
	public boolean isSixPlaysAgain () {
		return this.sixPlaysAgain;
	}
	
}
