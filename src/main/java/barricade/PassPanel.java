package barricade;

import java.awt.Cursor;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * The pass button.
 * 
 ******************************************************************************/

public class PassPanel extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }

	// TODO skeleton: owned by the main frame part
	public PassPanel()
	{
	}

	public void stopMouseListener()
	{
	}

	public void stopActionListener()
	{
	}

	public void setGlobalCursor( Cursor cursor )
	{
	}

	public void updateWithNewState( int newState )
	{
	}
}
