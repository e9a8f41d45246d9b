/*
 * Tests the update support. `newerVersion` reads the `currentVersion` element of a text, returns
 * the version only when it is above the running one, and throws `IllegalArgumentException` for
 * text it cannot read. The import test builds folders of older versions in a temporary home. It
 * then checks that boards and saved games come only from the newest older version, that existing
 * files are kept and that non-board files are skipped.
 */
package barricade;

import static org.junit.Assert.*;

import barricade.init.Initializer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.ProgramVersion;

public class UpdateSystemTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void offersOnlyANewerVersion()
	{
		assertEquals( ProgramVersion.parse( "4.1.0" ), UpdateSystem.newerVersion( "<?xml version=\"1.0\"?>\n<currentVersion>4.1.0</currentVersion>\n" ) );
		// The running version and an older one both give null.
		assertNull( UpdateSystem.newerVersion( "<currentVersion>" + Barricade.PROGRAM_VERSION + "</currentVersion>" ) );
		assertNull( UpdateSystem.newerVersion( "<currentVersion>3.5.0</currentVersion>" ) );
		for ( String unreadable : new String[] { "<html>Not found</html>", "<currentVersion>4.x</currentVersion>" } )
		{
			try
			{
				UpdateSystem.newerVersion( unreadable );
				fail( "read " + unreadable );
			}
			catch( IllegalArgumentException e )
			{
				// could not check
			}
		}
	}

	@Test
	public void importsBoardsAndSavesOfTheNewestOlderVersionWithoutOverwriting() throws Exception
	{
		Barricade.logger = Logger.getLogger( "test" );
		File home = temp.getRoot();
		write( home, ".barricade/3.5.0/boards/mine.brd", "old" );
		write( home, ".barricade/3.5.0/boards/custom.brd", "custom" );
		write( home, ".barricade/3.5.0/boards/notes.txt", "notes" );
		write( home, ".barricade/3.5.0/saves/game.sav", "saved" );
		write( home, ".barricade/3.1.0/boards/older.brd", "older" );
		File current = new File( home, ".barricade/4.0.0" );
		write( current, "boards/mine.brd", "mine" );
		String userHome = System.getProperty( "user.home" );
		String userAppDataDir = Initializer.userAppDataDir;
		Map<Long, ?> boardFiles = Barricade.boardFiles;
		// If the import reloads the board list, `Barricade.boardFiles` is replaced, and
		// `assertNotSame` on this placeholder map detects that.
		Map sentinel = new HashMap();
		try
		{
			// The home directory, data folder and board list are global; they are swapped inside
			// `try` and restored in `finally`, so later tests get their own values even if the
			// import throws.
			System.setProperty( "user.home", home.getPath() );
			Initializer.userAppDataDir = current.getPath();
			Barricade.boardFiles = sentinel;
			UpdateSystem.detectAndFetchOlderProgramVersionCustomBoards();
			UpdateSystem.detectAndFetchOlderProgramVersionSavedGames();
			assertNotSame( "boards reloaded", sentinel, Barricade.boardFiles );
		}
		finally
		{
			System.setProperty( "user.home", userHome );
			Initializer.userAppDataDir = userAppDataDir;
			Barricade.boardFiles = (Map)boardFiles;
		}
		// `mine.brd` already existed and keeps "mine"; `custom.brd` and `game.sav` come from
		// 3.5.0. `notes.txt` is not a board file and is not copied, and `older.brd` lives only
		// under 3.1.0, which is not the newest older version.
		assertEquals( "mine", read( current, "boards/mine.brd" ) );
		assertEquals( "custom", read( current, "boards/custom.brd" ) );
		assertEquals( "saved", read( current, "saves/game.sav" ) );
		assertFalse( new File( current, "boards/notes.txt" ).exists() );
		assertFalse( new File( current, "boards/older.brd" ).exists() );
	}

	private static void write( File dir, String path, String text ) throws Exception
	{
		File file = new File( dir, path );
		// `mkdirs` creates the version and `boards` or `saves` folders that the path names.
		file.getParentFile().mkdirs();
		Files.writeString( file.toPath(), text );
	}

	private static String read( File dir, String path ) throws Exception
	{
		return( Files.readString( new File( dir, path ).toPath() ) );
	}
}
