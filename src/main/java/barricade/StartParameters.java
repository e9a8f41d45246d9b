package barricade;

import barricade.core.Board;

import java.io.Serializable;

/******************************************************************************
 * 
 * Parameters of a new game, filled by the new game dialog.
 * 
 ******************************************************************************/

public class StartParameters implements Serializable
{
	public long boardId;
	public boolean[] enabled = new boolean[ Board.MAX_PLAYERS ];
	public int[] types = new int[ Board.MAX_PLAYERS ];        // Game.HUMAN or Game.BOT
	public int[] botLevels = new int[ Board.MAX_PLAYERS ];    // 0..2
	public String[] names = new String[ Board.MAX_PLAYERS ];
	public int[] teams = new int[ Board.MAX_PLAYERS ];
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
