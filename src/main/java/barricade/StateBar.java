package barricade;

import java.awt.Cursor;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * One line telling what to do in each state.
 * 
 ******************************************************************************/

public class StateBar extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }

	// TODO skeleton: owned by the main frame part
	public StateBar()
	{
	}

	public void displaySendingMoveToOthers()
	{
	}

	public void updateWithNewState( int newState )
	{
	}
}
