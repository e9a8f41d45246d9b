package barricade;

import java.io.Serializable;

/******************************************************************************
 * 
 * Parameters of a new game, filled by the new game dialog.
 * 
 ******************************************************************************/

public class StartParameters implements Serializable
{
	public long boardId;
	public boolean[] enabled = new boolean[ 4 ];
	public int[] types = new int[ 4 ];        // Game.HUMAN or Game.BOT
	public int[] botLevels = new int[ 4 ];    // 0..2
	public String[] names = new String[ 4 ];
	public int[] teams = new int[ 4 ];
	public boolean randomFirstPlayer = true;
	public int startingPlayer = -1;
	public boolean sixPlaysAgain;
	public boolean teamGame;
	public int numberOfTeams = -1;
	// network game creation only
	public String gameName;
	public String password;
	public boolean moveHelpAllowed = true;
}
