package barricade;

import barricade.core.Board;

import java.awt.Frame;

/******************************************************************************
 * 
 * New game dialog, also used to create a network game.
 * 
 ******************************************************************************/

public class NewGameDialog
{
	// TODO skeleton: owned by the main frame part
	/** Ask for the parameters of a game on a board; null when cancelled. */
	public static StartParameters ask( Frame owner, Board board, boolean network )
	{
		return( null );
	}
}
