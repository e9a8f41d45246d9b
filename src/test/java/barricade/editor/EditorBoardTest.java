/*
 * Tests `EditorBoard` on boards built from row strings: copying, pasting, filling, diagonal links,
 * resizing, saving into the user boards folder, the fault keys and arguments from `validate`, and
 * the undo and redo history. `fault` joins the two entries of `validate` with a space, or returns
 * null when there is no fault.
 */
package barricade.editor;

import static org.junit.Assert.*;

import barricade.Barricade;
import barricade.core.Board;
import barricade.init.BoardFile;
import barricade.init.Initializer;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Test;

public class EditorBoardTest
{
	private static EditorBoard board( String... rows )
	{
		char[][] grid = new char[ rows.length ][];
		for ( int y = 0; y < rows.length; y++ )
			grid[ y ] = rows[ y ].toCharArray();
		return( new EditorBoard( new Board( "test", grid, null ) ) );
	}

	private static String fault( String... rows )
	{
		String[] fault = board( rows ).validate();
		return( fault == null ? null : fault[ 0 ] + " " + fault[ 1 ] );
	}

	@Test
	public void testEditSaveLoad() throws Exception
	{
		EditorBoard e = board( "a.b", "ooo", ".G." );
		e.paste( e.copy( 0, 1, 1, 1 ), 1, 2 );
		e.paste( EditorBoard.fill( 'x', 1, 1 ), 0, 1 );
		// A diagonal is given as x1, y1, x2, y2. The same pair reversed is refused, and so is
		// (0,1)-(0,2), which is not diagonal.
		assertTrue( e.setDiagonal( new int[] { 1, 1, 2, 2 }, true ) );
		assertFalse( e.setDiagonal( new int[] { 2, 2, 1, 1 }, true ) );
		assertFalse( e.setDiagonal( new int[] { 0, 1, 0, 2 }, true ) );
		// links beyond an added column or row move with their cells
		assertTrue( e.resize( true, 0, true ) );
		assertTrue( e.resize( false, 3, true ) );
		assertTrue( e.resize( false, 0, true ) );
		// Adding a column at 0 and a row at 0 moves every coordinate up by one, so (1,1)-(2,2)
		// becomes (2,2)-(3,3). The row added at 3 lies beyond the link and moves nothing.
		assertArrayEquals( new int[] { 2, 2, 3, 3 }, e.getBoard().getDiagonals().get( 0 ) );
		char[][] expected = { "....".toCharArray(), ".a.b".toCharArray(), ".xoo".toCharArray(),
				"..oo".toCharArray(), "....".toCharArray() };
		assertArrayEquals( expected, e.getBoard().getGrid() );
		// saved, it is listed at once under its checksum and reads back equal
		Barricade.logger = Logger.getLogger( "test" );
		// `initDirectories` sets the user data folder that the saved file goes into.
		Initializer.initDirectories();
		File file = new File( Initializer.userAppDataDir, "boards/edited.brd" );
		Map<Long, BoardFile> boardFiles = Barricade.boardFiles;
		try
		{
			e.save( file );
			assertFalse( e.isModified() );
			// The board list is keyed by file checksum, and the saved file must be listed under
			// its own checksum right after `save`.
			BoardFile listed = Barricade.boardFiles.get( Initializer.computeChecksum( file ) );
			assertEquals( file.getPath(), listed.getPath() );
			assertEquals( e.getBoard(), Board.load( new File( listed.getPath() ) ) );
		}
		finally
		{
			// The file is deleted and the global board list restored even when an assertion fails.
			file.delete();
			Barricade.boardFiles = boardFiles;
		}
	}

	@Test
	public void testValidate()
	{
		assertNull( fault( "a.b", "ooo", ".G." ) );
		// Cell positions in faults are one-based column and row. A fault with no position, such as
		// a missing goal, leaves an empty second part after the space.
		assertEquals( "editor_no_goal ", fault( "a.b", "ooo", "..." ) );
		assertEquals( "editor_houses_count 1", fault( "a..", "ooo", ".G." ) );
		assertEquals( "editor_houses_count 5", fault( "a.b.c", "ooooo", "d.G.a" ) );
		assertEquals( "editor_house_alone 1, 1", fault( "a.b", ".oo", ".G." ) );
		// The field at column 3, row 2 (0-based) touches no other field, so it is reported as "4,
		// 3".
		assertEquals( "editor_field_unreachable 4, 3", fault( "a.b.", "ooo.", ".G.o" ) );
		// the goal reaches no field through a house
		assertEquals( "editor_field_unreachable 4, 1", fault( "Goao", "...b" ) );
	}

	@Test
	public void testUndoRedo()
	{
		EditorBoard e = board( "oo", "oo" );
		e.setDiagonal( new int[] { 0, 0, 1, 1 }, true );
		// a removed row takes its links away, undo brings them back
		e.resize( false, 0, false );
		assertEquals( 1, e.getBoard().getHeight() );
		assertTrue( e.getBoard().getDiagonals().isEmpty() );
		assertFalse( e.resize( false, 0, false ) );
		// `undo(false)` steps back and `undo(true)` steps forward. Two undos restore the row and
		// then remove the diagonal, and a redo brings it back.
		e.undo( false );
		assertEquals( 2, e.getBoard().getHeight() );
		assertEquals( 1, e.getBoard().getDiagonals().size() );
		e.undo( false );
		assertTrue( e.getBoard().getDiagonals().isEmpty() );
		e.undo( true );
		assertEquals( 1, e.getBoard().getDiagonals().size() );
		// a new edit drops what could be redone
		e.rename( "renamed" );
		// After the rename there is nothing to redo. The next undo reverts only the rename, so the
		// height stays 2 and the board is still marked modified.
		e.undo( true );
		assertEquals( "renamed", e.getBoard().getName() );
		e.undo( false );
		assertEquals( "test", e.getBoard().getName() );
		assertEquals( 2, e.getBoard().getHeight() );
		assertTrue( e.isModified() );
	}
}
