package barricade;

import barricade.core.Game;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.text.MessageFormat;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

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
	private final MenuBar menuBar;
	private final Container contentPane;
	private final Random random = new Random();
	private final Timer timer = new Timer( 0, e -> playBot() );
	private String text = "";
	private Color color = Color.WHITE;

	public BotPanel( MenuBar menuBar, Container contentPane, PlayBoard playBoard, PassPanel passPanel, DicePanel dicePanel )
	{
		this.menuBar = menuBar;
		this.contentPane = contentPane;
		setOpaque( false );
		timer.setRepeats( false );
		timer.setCoalesce( false );
		// a mouse listener makes the glass pane take the clicks
		addMouseListener( new MouseAdapter()
		{
		} );
	}

	/** Clicks over the menu bar and on opened menus still reach them. */
	public boolean contains( int x, int y )
	{
		return( super.contains( x, y ) && !menuBar.getBounds().contains( x, y )
				&& MenuSelectionManager.defaultManager().getSelectedPath().length == 0 );
	}

	protected void paintComponent( Graphics g )
	{
		// who plays, at the top of the board
		FontMetrics metrics = g.getFontMetrics();
		int width = metrics.stringWidth( text ) + 20;
		int x = ( getWidth() - width ) / 2;
		int y = SwingUtilities.convertPoint( contentPane, 0, 0, this ).y + 5;
		g.setColor( new Color( 0, 0, 0, 180 ) );
		g.fillRoundRect( x, y, width, metrics.getHeight() + 10, 10, 10 );
		g.setColor( color );
		g.drawString( text, x + 10, y + 5 + metrics.getAscent() );
	}

	/** Player p is played by this program's bot rules. */
	private static boolean isLocalBot( int player )
	{
		return( Barricade.networkGame ? NetworkGame.isLocalBot( player ) : Barricade.game.getType( player ) == Game.BOT );
	}

	/**************************************************************************
	 * One action of the current local bot, while it still plays.
	 **************************************************************************/

	private void playBot()
	{
		Game game = Barricade.game;
		int player = game.getCurrentPlayer();
		if ( stateKeeper.getCurrentState() != StateMachine.OTHER_PLAYS || !isLocalBot( player ) )
			return;
		int[] action = game.chooseBotAction( game.getBotLevel( player ), random );
		( ( StateMachine )stateKeeper ).playAction( action[ 0 ], action[ 1 ], action[ 2 ] );
	}

	/** Shown in state 5; a local bot acts botMovesSpeed ms after each state change. */
	public void updateWithNewState( int newState )
	{
		timer.stop();
		setVisible( newState == StateMachine.OTHER_PLAYS );
		if ( newState != StateMachine.OTHER_PLAYS )
			return;
		int player = Barricade.game.getCurrentPlayer();
		text = MessageFormat.format( Barricade.messages.getString( "bot_panel_playing" ), Barricade.game.getName( player ) );
		color = Barricade.currentSkin.getPlayerColor( player );
		if ( isLocalBot( player ) )
		{
			timer.setInitialDelay( Barricade.botMovesSpeed );
			timer.start();
		}
		repaint();
	}
}
