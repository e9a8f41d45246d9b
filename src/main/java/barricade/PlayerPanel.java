package barricade;

import java.awt.Cursor;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * The players of the game and the current one.
 * 
 ******************************************************************************/

public class PlayerPanel extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }

	// TODO skeleton: owned by the main frame part
	public PlayerPanel()
	{
	}


	public void updateWithNewState( int newState )
	{
	}
}
