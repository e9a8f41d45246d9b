package barricade.editor;

import barricade.Barricade;
import barricade.core.Board;
import barricade.init.Initializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/******************************************************************************
 * 
 * The edited board: edit operations, undo/redo and validation.
 * Every edit works on a copy, the boards kept for undo are never changed.
 * 
 ******************************************************************************/

public class EditorBoard
{
	private Board board;
	private final Deque<Board> undos = new ArrayDeque<Board>();
	private final Deque<Board> redos = new ArrayDeque<Board>();
	private boolean modified = false;

	public EditorBoard( Board board )
	{
		reset( board );
	}

	public Board getBoard() { return( board ); }
	public boolean isModified() { return( modified ); }

	/** Save to file and list it at once among the boards. */
	public void save( File file ) throws IOException
	{
		board.save( file );
		modified = false;
		Barricade.boardFiles = (Map) Initializer.loadResourceFiles( 0 );
	}

	/** Start editing a board, forgetting the history. */
	public void reset( Board board )
	{
		this.board = copy( board );
		undos.clear();
		redos.clear();
		modified = false;
	}

	/** Deep copy of a board. */
	public static Board copy( Board board )
	{
		char[][] grid = board.getGrid().clone();
		for ( int y = 0; y < grid.length; y++ )
			grid[ y ] = grid[ y ].clone();
		List<int[]> diagonals = new ArrayList<int[]>();
		for ( int[] d : board.getDiagonals() )
			diagonals.add( d.clone() );
		return( new Board( board.getName(), grid, diagonals ) );
	}

	/** A w x h block of cells c. */
	public static char[][] fill( char c, int w, int h )
	{
		char[][] block = new char[ h ][ w ];
		for ( char[] row : block )
			Arrays.fill( row, c );
		return( block );
	}

	// keep the current board for undo and edit a copy
	private void edit()
	{
		undos.push( board );
		redos.clear();
		board = copy( board );
		modified = true;
	}

	/** Undo the last edit, or redo the last undone one. */
	public void undo( boolean redo )
	{
		Deque<Board> from = redo ? redos : undos;
		if ( from.isEmpty() )
			return;
		( redo ? undos : redos ).push( board );
		board = from.pop();
		modified = true;
	}

	public void rename( String name )
	{
		edit();
		board.setName( name );
	}

	/** The cells of the rectangle x1..x2, y1..y2. */
	public char[][] copy( int x1, int y1, int x2, int y2 )
	{
		char[][] block = new char[ y2 - y1 + 1 ][];
		for ( int y = y1; y <= y2; y++ )
			block[ y - y1 ] = Arrays.copyOfRange( board.getGrid()[ y ], x1, x2 + 1 );
		return( block );
	}

	/** Write a block of cells at x, y (cut to the board). */
	public void paste( char[][] block, int x, int y )
	{
		edit();
		char[][] grid = board.getGrid();
		for ( int j = 0; j < block.length && y + j < grid.length; j++ )
			for ( int i = 0; i < block[ j ].length && x + i < grid[ 0 ].length; i++ )
				grid[ y + j ][ x + i ] = block[ j ][ i ];
	}

	/**************************************************************************
	 * Add or remove the diagonal link {x1, y1, x2, y2}.
	 **************************************************************************/

	public boolean setDiagonal( int[] link, boolean add )
	{
		if ( Math.abs( link[ 0 ] - link[ 2 ] ) != 1 || Math.abs( link[ 1 ] - link[ 3 ] ) != 1 )
			return( false );
		int[] reversed = { link[ 2 ], link[ 3 ], link[ 0 ], link[ 1 ] };
		int found = -1;
		for ( int i = 0; i < board.getDiagonals().size(); i++ )
			if ( Arrays.equals( board.getDiagonals().get( i ), link )
					|| Arrays.equals( board.getDiagonals().get( i ), reversed ) )
				found = i;
		if ( add == ( found >= 0 ) )
			return( false );
		edit();
		if ( add )
			board.getDiagonals().add( link.clone() );
		else
			board.getDiagonals().remove( found );
		return( true );
	}

	/**************************************************************************
	 * Add (an empty one) or remove the column or row at index.
	 **************************************************************************/

	public boolean resize( boolean column, int index, boolean add )
	{
		if ( !add && ( column ? board.getWidth() : board.getHeight() ) < 2 )
			return( false );
		edit();
		// a column is a row of the transposed board
		if ( column )
			transpose();
		List<char[]> rows = new ArrayList<char[]>( Arrays.asList( board.getGrid() ) );
		if ( add )
			rows.add( index, fill( Board.NONE, board.getWidth(), 1 )[ 0 ] );
		else
			rows.remove( index );
		// move the links below, drop the links on a removed row or no longer diagonal
		List<int[]> diagonals = new ArrayList<int[]>();
		for ( int[] d : board.getDiagonals() )
		{
			if ( !add && ( d[ 1 ] == index || d[ 3 ] == index ) )
				continue;
			for ( int i = 1; i < 4; i += 2 )
				if ( d[ i ] >= index )
					d[ i ] += add ? 1 : -1;
			if ( Math.abs( d[ 1 ] - d[ 3 ] ) == 1 )
				diagonals.add( d );
		}
		board = new Board( board.getName(), rows.toArray( new char[ 0 ][] ), diagonals );
		if ( column )
			transpose();
		return( true );
	}

	// swap x and y of the grid and links
	private void transpose()
	{
		char[][] grid = board.getGrid();
		char[][] t = new char[ board.getWidth() ][ board.getHeight() ];
		for ( int y = 0; y < grid.length; y++ )
			for ( int x = 0; x < grid[ 0 ].length; x++ )
				t[ x ][ y ] = grid[ y ][ x ];
		for ( int[] d : board.getDiagonals() )
			for ( int i = 0; i < 4; i += 2 )
			{
				int x = d[ i ];
				d[ i ] = d[ i + 1 ];
				d[ i + 1 ] = x;
			}
		board = new Board( board.getName(), t, board.getDiagonals() );
	}

	/**************************************************************************
	 * Check the board: null when valid, else {message key, argument}.
	 **************************************************************************/

	public String[] validate()
	{
		char[][] grid = board.getGrid();
		int width = board.getWidth();
		int goal = -1, houses = 0;
		for ( int cell = 0; cell < width * grid.length; cell++ )
		{
			if ( board.getCell( cell ) == Board.GOAL )
				goal = cell;
			if ( board.isHouse( cell ) )
			{
				houses++;
				if ( board.getLinks( cell ).isEmpty() )
					return( new String[] { "editor_house_alone", position( cell, width ) } );
			}
		}
		if ( goal < 0 )
			return( new String[] { "editor_no_goal", "" } );
		if ( houses < 2 || houses > Board.MAX_PLAYERS )
			return( new String[] { "editor_houses_count", "" + houses } );
		// walk the links from the goal, never through a house
		boolean[] reached = new boolean[ width * grid.length ];
		Deque<Integer> todo = new ArrayDeque<Integer>();
		todo.add( goal );
		reached[ goal ] = true;
		while ( !todo.isEmpty() )
		{
			int cell = todo.poll();
			if ( board.getCell( cell ) != Board.NONE && !board.isHouse( cell ) )
				for ( int next : board.getLinks( cell ) )
					if ( !reached[ next ] )
					{
						reached[ next ] = true;
						todo.add( next );
					}
		}
		for ( int cell = 0; cell < reached.length; cell++ )
			if ( !reached[ cell ] && board.getCell( cell ) != Board.NONE && !board.isHouse( cell ) )
				return( new String[] { "editor_field_unreachable", position( cell, width ) } );
		return( null );
	}

	private static String position( int cell, int width )
	{
		return( ( cell % width + 1 ) + ", " + ( cell / width + 1 ) );
	}
}
