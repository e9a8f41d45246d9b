/*
 * Draws the board with the current skin and turns mouse presses into moves or barricade
 * placements. A press is mapped to the cell index row * width + column. In MUST_MOVE, a press on
 * one of the player's own pawns picks it and fetches its targets, and a later press on a target
 * sends Game.MOVE. In MUST_PLACE_BARRICADE, a press on a valid cell sends Game.BARRICADE. The
 * picked cell and targets are shared by painting (highlight, frame) and the cursor, and each new
 * state clears them.
 */
package barricade;

import barricade.core.Board;
import barricade.core.Game;
import barricade.core.Skin;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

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
	/**
	 * Null until setBoard; until then clicks are ignored and nothing but the background is
	 * painted.
	 */
	private Board board = null;
	// picked pawn cell (-1 when none), its targets, and clicks taken
	private int picked = -1;
	private List<Integer> targets = null;
	/**
	 * Cleared by stopMouseListeners and set again on each new state.
	 */
	private boolean listening = true;

	public PlayBoard( MenuBar menuBar )
	{
		setBackground( Color.BLACK );
		addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent e )
			{
				int cellSize = cellSize();
				// Presses to the right of or below the board are ignored. With cell size 40 and
				// width 10, a press at (85, 130) gives row 3, column 2, cell 32.
				if ( listening && board != null && e.getX() < board.getWidth() * cellSize
						&& e.getY() < board.getHeight() * cellSize )
					cellClicked( e.getY() / cellSize * board.getWidth() + e.getX() / cellSize );
			}
		} );
	}

	public Board getBoard() { return( board ); }

	public void setBoard( Board board )
	{
		this.board = board;
		revalidate();
		repaint();
	}

	/** Current cell size in pixels. */
	public static int cellSize()
	{
		// Falls back to 40 pixels when no skin is loaded.
		return( Barricade.currentSkin == null ? 40 : Barricade.currentSkin.getCellSize() );
	}

	public Dimension getPreferredSize()
	{
		if ( board == null )
			return( super.getPreferredSize() );
		return( new Dimension( board.getWidth() * cellSize(), board.getHeight() * cellSize() ) );
	}

	/**************************************************************************
	 * A click on a cell: pick a pawn and its target (state 3), or place the
	 * taken barricade (state 4).
	 **************************************************************************/

	private void cellClicked( int cell )
	{
		Game game = Barricade.game;
		StateMachine stateMachine = ( StateMachine )stateKeeper;
		int state = stateMachine.getCurrentState();

		// pick an own pawn, or the house with pawns at home
		if ( state == StateMachine.MUST_MOVE && StateMachine.hasPawn( game, game.getCurrentPlayer(), cell ) )
		{
			// The own-pawn test comes first, so pressing another own pawn replaces the pick even
			// if that cell is also a target.
			picked = cell;
			targets = game.getTargets( cell );
			updateCursor();
			repaint();
		}
		else if ( state == StateMachine.MUST_MOVE && targets != null && targets.contains( cell ) )
		{
			stateMachine.playAction( Game.MOVE, picked, cell );
		}
		else if ( state == StateMachine.MUST_PLACE_BARRICADE && game.canPlaceBarricade( cell ) )
		{
			stateMachine.playAction( Game.BARRICADE, cell, 0 );
		}
		else if ( state == StateMachine.MUST_MOVE || state == StateMachine.MUST_PLACE_BARRICADE )
		{
			// Any other press in the two acting states plays the error sound; presses in other
			// states are silent.
			StateMachine.sound( Barricade.ERROR_SOUND );
		}
	}

	/** Hand cursor of the current player when he acts on the board, closed while a pawn is picked. */
	public void updateCursor()
	{
		int state = stateKeeper.getCurrentState();
		// Cursor arrays are indexed by player number.
		Cursor[] cursors = picked >= 0 ? Barricade.closedHandCursors : Barricade.openedHandCursors;
		setCursor( state == StateMachine.MUST_MOVE || state == StateMachine.MUST_PLACE_BARRICADE
				? cursors[ Barricade.game.getCurrentPlayer() ] : Cursor.getDefaultCursor() );
	}

	/** Take no click until the next state (network replay mode). */
	public void stopMouseListeners()
	{
		listening = false;
	}

	public void updateWithNewState( int newState )
	{
		listening = true;
		// A new state drops any pick, so no stale targets are highlighted or accepted.
		picked = -1;
		targets = null;
		updateCursor();
		revalidate();
		repaint();
	}

	/**************************************************************************
	 * Draw links, cells, move help, barricades and pawns.
	 **************************************************************************/

	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		Skin skin = Barricade.currentSkin;
		if ( board == null || skin == null )
			return;
		Game game = Barricade.game;
		int size = cellSize();
		int width = board.getWidth();
		int cells = width * board.getHeight();

		// links between cell centres
		Graphics2D g2 = ( Graphics2D )g;
		// Line width is one eighth of a cell, and at least 1 pixel.
		g2.setStroke( new BasicStroke( Math.max( 1, size / 8 ) ) );
		g2.setColor( Color.LIGHT_GRAY );
		// Only links to a higher cell are drawn, so a link listed by both of its cells is drawn
		// once.
		for ( int cell = 0; cell < cells; cell++ )
			if ( board.getCell( cell ) != Board.NONE )
				for ( int link : board.getLinks( cell ) )
					if ( link > cell )
						g2.drawLine( cell % width * size + size / 2, cell / width * size + size / 2,
								link % width * size + size / 2, link / width * size + size / 2 );

		// pawns per cell: the game's, else all in their houses
		int[] pawnCount = new int[ cells ];
		// A cell records only the last player counted there; pawnCount holds the total.
		int[] pawnOwner = new int[ cells ];
		for ( int player = 0; player < Board.MAX_PLAYERS; player++ )
		{
			// Without a game, each player with a house (not negative) gets Game.PAWNS pawns on the
			// house cell; a house of -1 gives none.
			int[] pawns = new int[ board.getHouse( player ) < 0 ? 0 : Game.PAWNS ];
			Arrays.fill( pawns, board.getHouse( player ) );
			for ( int cell : game == null ? pawns : game.getPawns( player ) )
			{
				pawnCount[ cell ]++;
				pawnOwner[ cell ] = player;
			}
		}

		// cells with their contents
		boolean moveHelp = Barricade.moveHelpOption && ( !Barricade.networkGame || Barricade.networkGameMoveHelpAllowed );
		for ( int cell = 0; cell < cells; cell++ )
		{
			char type = board.getCell( cell );
			int x = cell % width * size;
			int y = cell / width * size;
			// Offset of the cell's char from Board.HOUSE; it falls in 0 to MAX_PLAYERS - 1 only
			// for a player's house.
			int house = type - Board.HOUSE;
			if ( type == Board.NONE )
				continue;
			draw( g, skin.getImage( type == Board.GOAL ? "goal" : type == Board.PROTECTED ? "protected"
					: house >= 0 && house < Board.MAX_PLAYERS ? "house" : "field" ), x, y );
			if ( house >= 0 && house < Board.MAX_PLAYERS )
			{
				g.setColor( skin.getPlayerColor( house ) );
				g.drawRect( x, y, size - 1, size - 1 );
			}
			// Drawing order stacks the layers: cell image, house frame, highlight, barricade,
			// pawn, count, then the pick frame on top.
			if ( moveHelp && targets != null && targets.contains( cell ) )
				draw( g, skin.getImage( "highlight" ), x, y );
			// Without a game, barricades come from the board layout itself.
			if ( game == null ? type == Board.BARRICADE : game.hasBarricade( cell ) )
				draw( g, skin.getImage( "barricade" ), x, y );
			if ( pawnCount[ cell ] > 0 )
				draw( g, skin.getPawnImage( pawnOwner[ cell ] ), x, y );
			if ( pawnCount[ cell ] > 1 )
			{
				g.setColor( Color.WHITE );
				g.drawString( String.valueOf( pawnCount[ cell ] ), x + 2, y + size - 2 );
			}
			if ( cell == picked )
			{
				g.setColor( Color.WHITE );
				g.drawRect( x + 1, y + 1, size - 3, size - 3 );
			}
		}
	}

	private void draw( Graphics g, Image image, int x, int y )
	{
		// Each image is scaled to the current cell size.
		g.drawImage( image, x, y, cellSize(), cellSize(), this );
	}
}
