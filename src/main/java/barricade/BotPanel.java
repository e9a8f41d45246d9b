package barricade;

import java.awt.Container;

import javax.swing.JPanel;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * Glass pane shown while a bot or a remote player plays; plays local bots.
 * 
 ******************************************************************************/

public class BotPanel extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }

	// TODO skeleton: owned by the main frame part
	public BotPanel( MenuBar menuBar, Container contentPane, PlayBoard playBoard, PassPanel passPanel, DicePanel dicePanel )
	{
	}

	public void updateWithNewState( int newState )
	{
	}
}
