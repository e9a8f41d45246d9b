/*
 * Rebuilds a row of labels on every state change, one for each player still playing. Each label
 * has an icon for a human or for the bot's level, and the name in the skin's player colour. A
 * coloured frame marks the current player, or all winners once the state is GAME_OVER.
 */
package barricade;

import barricade.core.Board;
import barricade.core.Game;

import java.awt.Color;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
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

	public PlayerPanel()
	{
		setOpaque( false );
	}

	/**************************************************************************
	 * One label per player: kind icon and name in his colour, the current
	 * player (the winners at the end) framed.
	 **************************************************************************/

	public void updateWithNewState( int newState )
	{
		// Old labels are removed first, so labels do not pile up across states.
		removeAll();
		Game game = Barricade.game;
		for ( int player = 0; game != null && player < Board.MAX_PLAYERS; player++ )
			if ( game.isPlaying( player ) )
			{
				// Bot levels 0 to 2 index the beginner, intermediate and expert images.
				Image icon = game.getType( player ) == Game.HUMAN ? Barricade.humanImage : new Image[] {
						Barricade.botLevelBeginnerImage, Barricade.botLevelIntermediateImage,
						Barricade.botLevelExpertImage }[ game.getBotLevel( player ) ];
				JLabel label = new JLabel( game.getName( player ), new ImageIcon( icon ), JLabel.LEFT );
				Color color = Barricade.currentSkin.getPlayerColor( player );
				boolean marked = newState == StateMachine.GAME_OVER ? game.isWinner( player ) : player == game.getCurrentPlayer();
				label.setForeground( color );
				// The 2-pixel empty border matches the frame's width, so labels keep their size
				// and the row does not shift when the current player changes.
				label.setBorder( marked ? BorderFactory.createLineBorder( color, 2 ) : BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
				add( label );
			}
		revalidate();
		repaint();
	}
}
