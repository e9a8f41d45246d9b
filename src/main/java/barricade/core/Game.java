package barricade.core;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/******************************************************************************
 * 
 * One game's state and rules. Every change goes through apply(), so local
 * play, bots and network replay give the same game everywhere.
 * Players are indexed by house: 0 = 'a' .. 3 = 'd'; arrays have 4 entries.
 * 
 ******************************************************************************/

public class Game implements Serializable
{
	// action kinds
	public static final int ROLL = 0;        // a = die value 1..6
	public static final int MOVE = 1;        // a = from cell, b = to cell
	public static final int BARRICADE = 2;   // a = cell where the taken barricade is placed
	public static final int PASS = 3;
	// phases
	public static final int PHASE_ROLL = 0;
	public static final int PHASE_MOVE = 1;
	public static final int PHASE_BARRICADE = 2;
	public static final int PHASE_OVER = 3;
	// player types, as in PlayerInfo
	public static final int HUMAN = 0;
	public static final int BOT = 1;
	public static final int PAWNS = 5;

	private Board board;
	private boolean[] playing;
	private int[] types;
	private int[] botLevels;
	private String[] names;
	private int[] teams;
	private boolean sixPlaysAgain;
	private int[][] pawns = new int[ Board.MAX_PLAYERS ][];
	private boolean[] barricades;
	private int[] distances;   // links from the goal, barricades ignored
	private int goal;
	private int current;
	private int phase = PHASE_ROLL;
	private int die = 0;
	private int winner = -1;

	/**
	 * playing[ p ]: player p takes part; types[ p ]: HUMAN or BOT; botLevels[ p ]: 0..2;
	 * names[ p ]; teams[ p ]: team number, or null when not a team game; firstPlayer: who
	 * rolls first.
	 */
	public Game( Board board, boolean[] playing, int[] types, int[] botLevels, String[] names, int[] teams,
			int firstPlayer, boolean sixPlaysAgain )
	{
		this.board = board;
		this.playing = playing;
		this.types = types;
		this.botLevels = botLevels;
		this.names = names;
		this.teams = teams;
		this.current = firstPlayer;
		this.sixPlaysAgain = sixPlaysAgain;
		for ( int p = 0; p < Board.MAX_PLAYERS; p++ )
		{
			pawns[ p ] = new int[ playing[ p ] ? PAWNS : 0 ];
			Arrays.fill( pawns[ p ], board.getHouse( p ) );
		}
		int cells = board.getWidth() * board.getHeight();
		barricades = new boolean[ cells ];
		distances = new int[ cells ];
		Arrays.fill( distances, Integer.MAX_VALUE );
		for ( int cell = 0; cell < cells; cell++ )
			barricades[ cell ] = board.getCell( cell ) == Board.BARRICADE;
		// distances by breadth first search from the goal, not through houses
		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		goal = board.getGoal();
		distances[ goal ] = 0;
		queue.add( goal );
		while ( !queue.isEmpty() )
		{
			int cell = queue.poll();
			for ( int next : board.getLinks( cell ) )
				if ( distances[ next ] == Integer.MAX_VALUE )
				{
					distances[ next ] = distances[ cell ] + 1;
					if ( !board.isHouse( next ) )
						queue.add( next );
				}
		}
	}

	/**************************************************************************
	 * Apply an action of the current player; IllegalArgumentException when
	 * not legal (nothing changes then).
	 **************************************************************************/

	public void apply( int kind, int a, int b )
	{
		if ( kind == ROLL && phase == PHASE_ROLL && a >= 1 && a <= 6 )
		{
			die = a;
			phase = PHASE_MOVE;
		}
		else if ( kind == MOVE && getTargets( a ).contains( b ) )
			move( a, b );
		else if ( kind == BARRICADE && phase == PHASE_BARRICADE && canPlaceBarricade( a ) )
		{
			barricades[ a ] = true;
			endTurn();
		}
		else if ( kind == PASS && phase == PHASE_MOVE )
			endTurn();
		else
			throw( new IllegalArgumentException( "Illegal action " + kind + " " + a + " " + b + " in phase " + phase ) );
	}

	/**************************************************************************
	 * Move a pawn of the current player: capture, take a barricade or win.
	 **************************************************************************/

	private void move( int from, int to )
	{
		int other = pawnAt( to );
		replacePawn( current, from, to );
		// a captured pawn goes home
		if ( other >= 0 )
			replacePawn( other, to, board.getHouse( other ) );
		if ( barricades[ to ] )
		{
			barricades[ to ] = false;
			phase = PHASE_BARRICADE;
		}
		else if ( to == goal )
		{
			winner = current;
			phase = PHASE_OVER;
		}
		else
			endTurn();
	}

	private void replacePawn( int player, int from, int to )
	{
		int i = 0;
		while ( pawns[ player ][ i ] != from )
			i++;
		pawns[ player ][ i ] = to;
	}

	/** Next turn: the same player after a six when six plays again, else the next playing one. */
	private void endTurn()
	{
		if ( !sixPlaysAgain || die != 6 )
			do
				current = ( current + 1 ) % Board.MAX_PLAYERS;
			while ( !playing[ current ] );
		die = 0;
		phase = PHASE_ROLL;
	}

	/** Player with a pawn on the cell, -1 when none. */
	private int pawnAt( int cell )
	{
		for ( int p = 0; p < Board.MAX_PLAYERS; p++ )
			for ( int c : pawns[ p ] )
				if ( c == cell )
					return( p );
		return( -1 );
	}

	/** True when players p and q are the same or team mates. */
	private boolean isMate( int p, int q )
	{
		return( p == q || ( teams != null && teams[ p ] == teams[ q ] ) );
	}

	/**************************************************************************
	 * Legal moves for the rolled value: each {from, to}.
	 **************************************************************************/

	public List<int[]> getLegalMoves()
	{
		List<int[]> moves = new ArrayList<int[]>();
		Set<Integer> froms = new LinkedHashSet<Integer>();
		for ( int from : pawns[ current ] )
			if ( froms.add( from ) )
				for ( int to : getTargets( from ) )
					moves.add( new int[] { from, to } );
		return( moves );
	}

	/** Legal target cells for a pawn on (or the house) cell from. */
	public List<Integer> getTargets( int from )
	{
		Set<Integer> targets = new LinkedHashSet<Integer>();
		if ( phase == PHASE_MOVE && pawnAt( from ) == current )
			search( from, die, new boolean[ barricades.length ], targets );
		return( new ArrayList<Integer>( targets ) );
	}

	/** Walk steps more cells from cell, never twice on a cell; barricade and goal only last. */
	private void search( int cell, int steps, boolean[] visited, Set<Integer> targets )
	{
		if ( steps == 0 )
		{
			int other = pawnAt( cell );
			if ( other < 0 || !isMate( current, other ) )
				targets.add( cell );
			return;
		}
		visited[ cell ] = true;
		for ( int next : board.getLinks( cell ) )
			if ( !visited[ next ] && !board.isHouse( next )
					&& ( steps == 1 || !barricades[ next ] && next != goal ) )
				search( next, steps - 1, visited, targets );
		visited[ cell ] = false;
	}

	/** A free field: not protected, not the goal, not a house, no pawn, no barricade. */
	public boolean canPlaceBarricade( int cell )
	{
		if ( cell < 0 || cell >= barricades.length )
			return( false );
		char c = board.getCell( cell );
		return( ( c == Board.FIELD || c == Board.BARRICADE ) && !barricades[ cell ] && pawnAt( cell ) < 0 );
	}

	/**************************************************************************
	 * Choose the current player's next action with the bot rules of a level:
	 * {kind, a, b}.
	 **************************************************************************/

	public int[] chooseBotAction( int level, Random random )
	{
		if ( phase == PHASE_ROLL )
			return( new int[] { ROLL, random.nextInt( 6 ) + 1, 0 } );
		if ( phase == PHASE_MOVE )
		{
			List<int[]> moves = getLegalMoves();
			if ( moves.isEmpty() )
				return( new int[] { PASS, 0, 0 } );
			int[] best = moves.get( random.nextInt( moves.size() ) );
			// intermediate: nearest the goal; expert: captures first
			if ( level > 0 )
				for ( int[] m : moves )
					if ( score( level, m[ 1 ] ) < score( level, best[ 1 ] ) )
						best = m;
			return( new int[] { MOVE, best[ 0 ], best[ 1 ] } );
		}
		if ( phase != PHASE_BARRICADE )
			return( null );
		// expert: on the shortest path of the opponent pawn nearest the goal
		if ( level == 2 )
		{
			int cell = -1;
			for ( int p = 0; p < Board.MAX_PLAYERS; p++ )
				for ( int c : pawns[ p ] )
					if ( !isMate( current, p ) && ( cell < 0 || distances[ c ] < distances[ cell ] ) )
						cell = c;
			while ( cell >= 0 && distances[ cell ] > 0 && distances[ cell ] < Integer.MAX_VALUE )
			{
				int d = distances[ cell ];
				for ( int next : board.getLinks( cell ) )
					if ( distances[ next ] == d - 1 )
						cell = next;
				if ( canPlaceBarricade( cell ) )
					return( new int[] { BARRICADE, cell, 0 } );
			}
		}
		List<Integer> free = new ArrayList<Integer>();
		for ( int cell = 0; cell < barricades.length; cell++ )
			if ( canPlaceBarricade( cell ) )
				free.add( cell );
		return( new int[] { BARRICADE, free.get( random.nextInt( free.size() ) ), 0 } );
	}

	/** Bot score of a move ending on cell to, lower is better. */
	private int score( int level, int to )
	{
		int other = pawnAt( to );
		boolean capture = level == 2 && other >= 0 && !isMate( current, other );
		return( distances[ to ] - ( capture ? 1000000 : 0 ) );
	}

	/** True when the player, or his team in a team game, has won. */
	public boolean isWinner( int player )
	{
		return( winner >= 0 && isMate( winner, player ) );
	}

	public Board getBoard() { return( board ); }
	public int getPhase() { return( phase ); }
	public int getCurrentPlayer() { return( current ); }
	/** Rolled value, 0 before the roll. */
	public int getDieValue() { return( die ); }
	/** Winner player, -1 while the game goes on. */
	public int getWinner() { return( winner ); }
	public boolean isPlaying( int player ) { return( playing[ player ] ); }
	public int getType( int player ) { return( types[ player ] ); }
	public int getBotLevel( int player ) { return( botLevels[ player ] ); }
	public String getName( int player ) { return( names[ player ] ); }
	/** Cells of player p's pawns (a pawn at home is at its house cell). */
	public int[] getPawns( int player ) { return( pawns[ player ] ); }
	public boolean hasBarricade( int cell ) { return( barricades[ cell ] ); }
}
