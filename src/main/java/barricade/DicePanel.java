/*
 * Shows the die face and turns a click, or the automatic-dice option, into a roll action passed to
 * the StateMachine. updateWithNewState re-arms the listening flag and copies the game's die value
 * into the shown face. roll clears that flag, so further clicks or automatic rolls are ignored
 * until the next state change. A roll only goes through in MUST_ROLL, and setStateKeeper must have
 * been called first.
 */
package barricade;

import barricade.core.Game;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * The die: click to roll.
 * 
 ******************************************************************************/

public class DicePanel extends JPanel implements EventProvider
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }
	private final Random random = new Random();
	// face shown, and whether a roll is taken until the next state
	private int value = 1;
	private boolean listening = true;

	public DicePanel()
	{
		setOpaque( false );
		addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent e )
			{
				roll();
			}
		} );
	}

	public Dimension getPreferredSize()
	{
		// The panel is one and a half cells wide. The one-cell die, drawn at size / 4, keeps a
		// quarter-cell margin on each side: with a 40-pixel cell the panel is 60 and the die is
		// drawn at (10, 10).
		int size = PlayBoard.cellSize() * 3 / 2;
		return( new Dimension( size, size ) );
	}

	protected void paintComponent( Graphics g )
	{
		int size = PlayBoard.cellSize();
		if ( Barricade.currentSkin != null )
			g.drawImage( Barricade.currentSkin.getDiceImage( value ), size / 4, size / 4, size, size, this );
	}

	/**************************************************************************
	 * Roll in state 2: the test window's forced value, else a random one.
	 **************************************************************************/

	public void roll()
	{
		if ( !listening || stateKeeper.getCurrentState() != StateMachine.MUST_ROLL )
			return;
		listening = false;
		// A forced value of 0 means none is set, so random.nextInt( 6 ) + 1 picks a face from 1 to
		// 6.
		int forced = Barricade.testWindow != null ? Barricade.testWindow.takeForcedDieValue() : 0;
		( ( StateMachine )stateKeeper ).playAction( Game.ROLL, forced == 0 ? random.nextInt( 6 ) + 1 : forced, 0 );
	}

	public void setGlobalCursor( Cursor cursor )
	{
		setCursor( cursor );
	}

	public void updateWithNewState( int newState )
	{
		listening = true;
		// A die value of zero or below leaves the last face drawn.
		if ( Barricade.game != null && Barricade.game.getDieValue() > 0 )
			value = Barricade.game.getDieValue();
		setCursor( Cursor.getPredefinedCursor( newState == StateMachine.MUST_ROLL ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR ) );
		// roll by itself once every panel knows the state
		if ( newState == StateMachine.MUST_ROLL && Barricade.automaticDiceOption )
			SwingUtilities.invokeLater( this::roll );
		repaint();
	}
}
