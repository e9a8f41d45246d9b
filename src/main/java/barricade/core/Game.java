package barricade.core;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/******************************************************************************
 * 
 * One game's state and rules. Every change goes through apply(), so local
 * play, bots and network replay give the same game everywhere.
 * Players are indexed by house: 0 = 'a' .. 3 = 'd'; arrays have 4 entries.
 * 
 ******************************************************************************/

public class Game implements Serializable
{
	// action kinds
	public static final int ROLL = 0;        // a = die value 1..6
	public static final int MOVE = 1;        // a = from cell, b = to cell
	public static final int BARRICADE = 2;   // a = cell where the taken barricade is placed
	public static final int PASS = 3;
	// phases
	public static final int PHASE_ROLL = 0;
	public static final int PHASE_MOVE = 1;
	public static final int PHASE_BARRICADE = 2;
	public static final int PHASE_OVER = 3;
	// player types, as in PlayerInfo
	public static final int HUMAN = 0;
	public static final int BOT = 1;
	public static final int PAWNS = 5;

	// TODO skeleton: owned by the core part
	/**
	 * playing[ p ]: player p takes part; types[ p ]: HUMAN or BOT; botLevels[ p ]: 0..2;
	 * names[ p ]; teams[ p ]: team number, or null when not a team game; firstPlayer: who
	 * rolls first.
	 */
	public Game( Board board, boolean[] playing, int[] types, int[] botLevels, String[] names, int[] teams,
			int firstPlayer, boolean sixPlaysAgain )
	{
	}

	/** Apply an action of the current player; IllegalArgumentException when not legal. */
	public void apply( int kind, int a, int b )
	{
	}

	/** Choose the current player's next action with the bot rules of a level: {kind, a, b}. */
	public int[] chooseBotAction( int level, Random random )
	{
		return( null );
	}

	/** Legal moves for the rolled value: each {from, to}. */
	public List<int[]> getLegalMoves() { return( null ); }
	/** Legal target cells for a pawn on (or the house) cell from. */
	public List<Integer> getTargets( int from ) { return( null ); }
	public boolean canPlaceBarricade( int cell ) { return( false ); }

	public Board getBoard() { return( null ); }
	public int getPhase() { return( PHASE_ROLL ); }
	public int getCurrentPlayer() { return( 0 ); }
	/** Rolled value, 0 before the roll. */
	public int getDieValue() { return( 0 ); }
	/** Winner player, -1 while the game goes on. */
	public int getWinner() { return( -1 ); }
	public boolean isPlaying( int player ) { return( false ); }
	public int getType( int player ) { return( HUMAN ); }
	public int getBotLevel( int player ) { return( 0 ); }
	public String getName( int player ) { return( null ); }
	/** Team of a player, -1 when not a team game. */
	public int getTeam( int player ) { return( -1 ); }
	/** Cells of player p's pawns (a pawn at home is at its house cell). */
	public int[] getPawns( int player ) { return( null ); }
	public boolean hasBarricade( int cell ) { return( false ); }
}
