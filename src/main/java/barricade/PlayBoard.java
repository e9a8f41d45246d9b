package barricade;

import barricade.core.Board;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

import javax.swing.JPanel;

/******************************************************************************
 * 
 * The board drawn with the current skin; takes clicks in states 3 and 4.
 * 
 ******************************************************************************/

public class PlayBoard extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }
	private Board board = null;

	// TODO skeleton: owned by the main frame part
	public PlayBoard( MenuBar menuBar )
	{
	}

	public Board getBoard() { return( board ); }
	public void setBoard( Board board ) { this.board = board; }

	public void stopMouseListeners()
	{
	}

	public void updateWithNewState( int newState )
	{
	}
}
