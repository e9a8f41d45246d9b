/*
 * `board` joins its lines with newlines into a temporary `.brd` file and loads it; `GameTest`
 * reuses it. The test checks the parsed name, goal, house, players and cell links, and that saving
 * and reloading gives an equal board.
 */
package barricade.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BoardTest
{
	/** A board loaded from the given .brd lines. */
	static Board board( String... lines ) throws Exception
	{
		File file = File.createTempFile( "board", ".brd" );
		file.deleteOnExit();
		Files.write( file.toPath(), String.join( "\n", lines ).getBytes( "UTF-8" ) );
		return( Board.load( file ) );
	}

	@Test
	public void loadLinksAndSaveRoundTrip() throws Exception
	{
		// The grid is 3 wide and cells are numbered row by row: G is 0, a is 4, b is 5. House 4
		// links to 3 and 1 but not to house 5, and `diag=0,1,1,0` joins cells 3 and 1 in both
		// directions.
		Board board = board( "# comment", "name=Small", "Go.", "oab", "o.o", "diag=0,1,1,0" );
		assertEquals( "Small", board.getName() );
		assertEquals( 0, board.getGoal() );
		assertEquals( 4, board.getHouse( 0 ) );
		assertArrayEquals( new boolean[] { true, true, false, false }, board.getPlayers() );
		// orthogonal links, never house to house, diagonal both ways
		assertEquals( "[1, 3]", board.getLinks( 0 ).toString() );
		assertEquals( "[3, 1]", board.getLinks( 4 ).toString() );
		assertEquals( "[8]", board.getLinks( 5 ).toString() );
		assertEquals( "[4, 6, 0, 1]", board.getLinks( 3 ).toString() );
		File file = File.createTempFile( "saved", ".brd" );
		file.deleteOnExit();
		board.save( file );
		assertEquals( board, Board.load( file ) );
		// `getGrid` exposes the board's own array, so changing one cell makes the board differ
		// from the saved copy.
		board.getGrid()[ 2 ][ 0 ] = 'x';
		assertFalse( board.equals( Board.load( file ) ) );
		// The saved file starts with the name line, so the loaded comment line is not written back
		// first.
		assertTrue( Files.readAllLines( file.toPath() ).get( 0 ).equals( "name=Small" ) );
	}
}
