/*
 * Panel holding the pass button for the current local player. A press sends one Game.PASS action
 * through the StateMachine. The listening flag then blocks further presses until
 * updateWithNewState re-arms it. The button is enabled only in MUST_MOVE.
 */
package barricade;

import barricade.core.Game;

import java.awt.Cursor;

import javax.swing.JButton;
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
	/**
	 * Must be a StateMachine before the button is pressed, since the listener casts it.
	 */
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }
	private final JButton button = new JButton( Barricade.messages.getString( "pass_button" ) );
	private boolean listening = true;

	public PassPanel()
	{
		setOpaque( false );
		button.setEnabled( false );
		button.addActionListener( e -> {
			if ( listening )
			{
				// Cleared before the action is sent, so a quick double press passes only once.
				listening = false;
				( ( StateMachine )stateKeeper ).playAction( Game.PASS, 0, 0 );
			}
		} );
		add( button );
	}

	public void stopMouseListener()
	{
		button.setEnabled( false );
	}

	public void stopActionListener()
	{
		listening = false;
	}

	public void setGlobalCursor( Cursor cursor )
	{
		setCursor( cursor );
		button.setCursor( cursor );
	}

	public void updateWithNewState( int newState )
	{
		// Each state re-arms the listener; stopActionListener holds only until then.
		listening = true;
		button.setEnabled( newState == StateMachine.MUST_MOVE );
		setGlobalCursor( Cursor.getDefaultCursor() );
	}
}
