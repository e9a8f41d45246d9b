/*
 * Holds a board as a grid of cell chars plus extra diagonal links, and reads and writes it as a
 * UTF-8 text file with name=, grid rows and diag= lines. Cells are addressed by one int in
 * row-major order. getLinks derives the walkable neighbours from the grid and the diagonals, and
 * find scans the cells for houses and the goal. equals compares name, grid and diagonal contents.
 */
package barricade.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/******************************************************************************
 * 
 * A board: grid of cells, links between them, load and save of .brd files.
 * Cells are numbered y * width + x.
 * 
 ******************************************************************************/

public class Board implements Serializable
{
	public static final char NONE = '.';
	public static final char FIELD = 'o';
	public static final char PROTECTED = 'x';
	public static final char BARRICADE = 'B';
	public static final char GOAL = 'G';
	/** House of player p is the char 'a' + p. */
	public static final char HOUSE = 'a';
	public static final int MAX_PLAYERS = 4;

	private String name;
	private char[][] grid;      // grid[ y ][ x ]
	/**
	 * Stays an empty list unless the constructor gets a non-null one, so getLinks and save can
	 * loop over it without a null check.
	 */
	private List<int[]> diagonals = new ArrayList<int[]>();   // {x1, y1, x2, y2}

	public Board( String name, char[][] grid, List<int[]> diagonals )
	{
		this.name = name;
		this.grid = grid;
		if ( diagonals != null )
			this.diagonals = diagonals;
	}

	/**************************************************************************
	 * Read a .brd file.
	 **************************************************************************/

	public static Board load( File file ) throws IOException
	{
		String name = "";
		List<char[]> rows = new ArrayList<char[]>();
		List<int[]> diagonals = new ArrayList<int[]>();
		// Lines are trimmed, then read as name=, then diag=, and any other non-blank line not
		// starting with # is a grid row. For example, "diag=1, 2,3,4" becomes {1,2,3,4}, because
		// each part is trimmed before parsing. A bad number throws NumberFormatException.
		for ( String line : Files.readAllLines( file.toPath() ) )
		{
			line = line.trim();
			if ( line.startsWith( "name=" ) )
				name = line.substring( 5 );
			else if ( line.startsWith( "diag=" ) )
				diagonals.add( Arrays.stream( line.substring( 5 ).split( "," ) ).mapToInt( s -> Integer.parseInt( s.trim() ) ).toArray() );
			else if ( !line.isEmpty() && !line.startsWith( "#" ) )
				rows.add( line.toCharArray() );
		}
		// A file with no grid rows is refused, so getWidth can always read grid[0].
		if ( rows.isEmpty() )
			throw( new IOException( "No grid in " + file ) );
		return( new Board( name, rows.toArray( new char[ 0 ][] ), diagonals ) );
	}

	public void save( File file ) throws IOException
	{
		try ( PrintWriter out = new PrintWriter( file, "UTF-8" ) )
		{
			// Writes the same three kinds of lines that load reads, so saving and then loading
			// gives back the same name, grid and diagonals.
			out.println( "name=" + name );
			for ( char[] row : grid )
				out.println( new String( row ) );
			for ( int[] d : diagonals )
				out.println( "diag=" + d[ 0 ] + "," + d[ 1 ] + "," + d[ 2 ] + "," + d[ 3 ] );
		}
	}

	public String getName() { return( name ); }
	public void setName( String name ) { this.name = name; }
	public char[][] getGrid() { return( grid ); }
	public List<int[]> getDiagonals() { return( diagonals ); }
	public int getWidth() { return( grid[ 0 ].length ); }
	public int getHeight() { return( grid.length ); }

	public char getCell( int cell )
	{
		// For example, with width 11, cell 25 is row 25 / 11 = 2 and column 25 % 11 = 3.
		return( grid[ cell / getWidth() ][ cell % getWidth() ] );
	}

	/** True for a house cell. */
	public boolean isHouse( int cell )
	{
		char c = getCell( cell );
		// With MAX_PLAYERS 4 the houses are 'a' to 'd'; any other letter is not a house.
		return( c >= HOUSE && c < HOUSE + MAX_PLAYERS );
	}

	/**************************************************************************
	 * Cells linked to the given cell.
	 **************************************************************************/

	public List<Integer> getLinks( int cell )
	{
		List<Integer> links = new ArrayList<Integer>();
		int w = getWidth();
		int x = cell % w;
		int y = cell / w;
		// orthogonal neighbours, never house to house
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for ( int[] s : steps )
		{
			int nx = x + s[ 0 ];
			int ny = y + s[ 1 ];
			// The bounds are tested before grid[ny][nx] is read. A NONE cell gets no orthogonal
			// links and cannot be reached by one, and two houses side by side are not linked.
			if ( ny >= 0 && ny < grid.length && nx >= 0 && nx < w && grid[ ny ][ nx ] != NONE
					&& getCell( cell ) != NONE && !( isHouse( cell ) && isHouse( ny * w + nx ) ) )
				links.add( ny * w + nx );
		}
		// diagonal links, both ways
		for ( int[] d : diagonals )
		{
			// Diagonals are stored as x,y pairs and added in both directions without any cell-type
			// test. For example, with width 10, {2,3,4,5} links cell 32 to cell 54 and cell 54 to
			// cell 32.
			if ( d[ 0 ] == x && d[ 1 ] == y )
				links.add( d[ 3 ] * w + d[ 2 ] );
			else if ( d[ 2 ] == x && d[ 3 ] == y )
				links.add( d[ 1 ] * w + d[ 0 ] );
		}
		return( links );
	}

	/** First cell holding the given char, -1 when none. */
	private int find( char c )
	{
		// The scan is row-major, so when a char appears more than once, the lowest cell number is
		// returned.
		for ( int cell = 0; cell < getWidth() * getHeight(); cell++ )
			if ( getCell( cell ) == c )
				return( cell );
		return( -1 );
	}

	/** Cell of player p's house, -1 when the board has none. */
	public int getHouse( int player ) { return( find( (char) ( HOUSE + player ) ) ); }
	public int getGoal() { return( find( GOAL ) ); }

	/** players[ p ] is true when the board has player p's house. */
	public boolean[] getPlayers()
	{
		boolean[] players = new boolean[ MAX_PLAYERS ];
		for ( int p = 0; p < MAX_PLAYERS; p++ )
			players[ p ] = getHouse( p ) >= 0;
		return( players );
	}

	public boolean equals( Object o )
	{
		if ( !( o instanceof Board ) )
			return( false );
		Board b = (Board) o;
		// deepEquals on the arrays compares the contents of each int[] in list order, not their
		// identity.
		return( Objects.equals( name, b.name ) && Arrays.deepEquals( grid, b.grid )
				&& Arrays.deepEquals( diagonals.toArray(), b.diagonals.toArray() ) );
	}

	public int hashCode()
	{
		// Diagonals are left out of the hash, which still agrees with equals, because equal boards
		// have the same name and grid.
		return( Objects.hashCode( name ) + Arrays.deepHashCode( grid ) );
	}
}
