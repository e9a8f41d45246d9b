package barricade.core;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
	private List<int[]> diagonals = new ArrayList<int[]>();   // {x1, y1, x2, y2}

	public Board( String name, char[][] grid, List<int[]> diagonals )
	{
		this.name = name;
		this.grid = grid;
		if ( diagonals != null )
			this.diagonals = diagonals;
	}

	// TODO skeleton: owned by the core part
	public static Board load( File file ) throws IOException
	{
		return( null );
	}

	public void save( File file ) throws IOException
	{
	}

	public String getName() { return( name ); }
	public void setName( String name ) { this.name = name; }
	public char[][] getGrid() { return( grid ); }
	public List<int[]> getDiagonals() { return( diagonals ); }
	public int getWidth() { return( grid[ 0 ].length ); }
	public int getHeight() { return( grid.length ); }

	public char getCell( int cell )
	{
		return( grid[ cell / getWidth() ][ cell % getWidth() ] );
	}

	/** Cells linked to the given cell. */
	public List<Integer> getLinks( int cell )
	{
		return( null );
	}

	/** Cell of player p's house, -1 when the board has none. */
	public int getHouse( int player )
	{
		return( -1 );
	}

	public int getGoal()
	{
		return( -1 );
	}

	/** players[ p ] is true when the board has player p's house. */
	public boolean[] getPlayers()
	{
		return( null );
	}
}
