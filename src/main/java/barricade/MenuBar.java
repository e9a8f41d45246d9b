package barricade;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

import javax.swing.JMenuBar;

/******************************************************************************
 * 
 * Main frame menu bar.
 * 
 ******************************************************************************/

public class MenuBar extends JMenuBar implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }
	private PlayBoard playBoard = null;

	// TODO skeleton: owned by the main frame part
	public MenuBar( Barricade barricade )
	{
	}

	public void setPlayBoard( PlayBoard playBoard ) { this.playBoard = playBoard; }
	public PlayBoard getPlayBoard() { return( playBoard ); }

	/** Load skin skinIdOption and board boardIdOption (else the standard ones), go to state 1. */
	public void loadDefaultBoard()
	{
	}

	/** Redraw the current board after the skin was resized, and pack the frame. */
	public void reloadBoardForResizing()
	{
	}

	public void updateWithNewState( int newState )
	{
	}
}
