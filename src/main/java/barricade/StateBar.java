/*
 * One-line status bar whose text depends on the state. The message key is "state_bar_" followed by
 * the state number. It is formatted with {0} set to the current player's name, or the winners'
 * names at game over, and {1} set to the die value.
 */
package barricade;

import barricade.core.Board;
import barricade.core.Game;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JLabel;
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
	private final JLabel label = new JLabel( " " );

	public StateBar()
	{
		setBackground( Color.DARK_GRAY );
		label.setForeground( Color.WHITE );
		add( label );
	}

	public String getText() { return( label.getText() ); }

	/**
	 * This text lasts only until the next updateWithNewState replaces it.
	 */
	public void displaySendingMoveToOthers()
	{
		label.setText( Barricade.messages.getString( "state_bar_sending" ) );
	}

	/** The state's line with the current player (the winners at the end) and the die value. */
	public void updateWithNewState( int newState )
	{
		// Visibility is checked again on each state, so changes to the option apply at the next
		// state.
		setVisible( Barricade.displayStateBarOption );
		Game game = Barricade.game;
		// At GAME_OVER the names of all playing winners are joined with ", ", e.g. winners 0 and 2
		// give "name0, name2". With no game, the name is empty and the die value is 0.
		String name = game == null ? "" : newState != StateMachine.GAME_OVER ? game.getName( game.getCurrentPlayer() )
				: IntStream.range( 0, Board.MAX_PLAYERS ).filter( p -> game.isPlaying( p ) && game.isWinner( p ) )
						.mapToObj( game::getName ).collect( Collectors.joining( ", " ) );
		label.setText( MessageFormat.format( Barricade.messages.getString( "state_bar_" + newState ), name,
				game == null ? 0 : game.getDieValue() ) );
	}
}
