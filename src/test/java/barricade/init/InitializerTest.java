/*
 * Tests Initializer against a JUnit temporary folder: setUp points the static
 * Initializer.userAppDataDir at it and creates an empty boards subfolder, so the user files the
 * tests write and read land there. tearDown deletes the properties file and reloads the
 * configuration, which puts the static Barricade options back to their defaults, then restores the
 * saved folder and clears the user name and mail. The tests cover resource maps keyed by checksum
 * ids, the properties round trip, the key file, the English fallback for locales, and the music
 * list and sounds.
 */
package barricade.init;

import static org.junit.Assert.*;

import barricade.Barricade;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.sound.SoundManager;

public class InitializerTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private String savedDir;

	@Before
	public void setUp()
	{
		// An existing logger is kept; only a missing one is filled in.
		if ( Barricade.logger == null )
			Barricade.logger = Logger.getLogger( "test" );
		// Kept so tearDown can put the folder back for later tests in the same JVM.
		savedDir = Initializer.userAppDataDir;
		Initializer.userAppDataDir = temp.getRoot().getPath();
		// The user boards folder must exist before resourceChecksums writes its copied board into
		// it.
		new File( temp.getRoot(), "boards" ).mkdirs();
	}

	@After
	public void tearDown()
	{
		// back to default options and no user
		new File( temp.getRoot(), "Barricade.properties" ).delete();
		// Runs while userAppDataDir still names the temporary folder, whose properties file was
		// just deleted, so the reload yields defaults rather than reading a real user file.
		Initializer.initConfigProperties();
		Initializer.userAppDataDir = savedDir;
		Barricade.userName = null;
		Barricade.userMail = null;
	}

	@Test
	public void resourceChecksums() throws Exception
	{
		// Argument 1 gives the skin map and 0 the board map, as the casts show; the built-in skin
		// named Standard is expected under this id.
		assertEquals( "Standard", ( ( SkinFile )Initializer.loadResourceFiles( 1 ).get( 61823810848L ) ).getName() );

		// a changed copy of the default board in the user boards gets another id
		List<String> lines = Files.readAllLines( Initializer.getResource( "boards/invigorated.brd" ).toPath() );
		// Changing the first line changes the content, so its checksum, and with it the map key,
		// differs from the built-in board's id.
		lines.set( 0, "name=Changed" );
		File copy = new File( temp.getRoot(), "boards/copy.brd" );
		Files.write( copy.toPath(), lines );
		// Loaded after the copy is written, so the map holds both the built-in board and the user
		// copy, each under its own checksum.
		Map<Long, ?> boards = Initializer.loadResourceFiles( 0 );
		assertEquals( "Invigorated", ( ( BoardFile )boards.get( 2719687523L ) ).getName() );
		long id = Initializer.computeChecksum( copy );
		assertNotEquals( 2719687523L, id );
		assertEquals( "Changed", ( ( BoardFile )boards.get( id ) ).getName() );
	}

	@Test
	public void optionsWrittenAndReadBack() throws Exception
	{
		Barricade.firstTime = false;
		Barricade.zoomFactorOption = 1.5;
		Barricade.boardIdOption = 42;
		Barricade.botMovesSpeed = 100;
		Barricade.historicalServerAddresses = new ArrayList<String>( List.of( "a:1", "b:2" ) );
		Barricade.networkPlayerName = "joe";
		Initializer.updatePropertyFile();
		File file = new File( temp.getRoot(), "Barricade.properties" );
		// Appended after the saved speed of 100; the reload later yields 600, so this unparsable
		// later entry replaced the saved one and fell back to the default.
		Files.write( file.toPath(), List.of( "botMovesSpeed=fast" ), StandardOpenOption.APPEND );

		// without the file: defaults
		File moved = new File( temp.getRoot(), "moved" );
		// With the file moved away, initConfigProperties sees a first run and fills in defaults,
		// including an editor path under the temporary boards folder.
		assertTrue( file.renameTo( moved ) );
		Initializer.initConfigProperties();
		assertTrue( Barricade.firstTime );
		assertEquals( 2719687523L, Barricade.boardIdOption );
		assertEquals( Barricade.HIP_HOP_MUSIC_SOUND, Barricade.musicIdOption );
		assertEquals( new File( temp.getRoot(), "boards" ).getPath(), Barricade.editorOpenPathOption );
		assertTrue( Barricade.historicalServerAddresses.isEmpty() );

		// with it: the saved values, the default for a bad one
		assertTrue( moved.renameTo( file ) );
		Initializer.initConfigProperties();
		assertFalse( Barricade.firstTime );
		assertEquals( 1.5, Barricade.zoomFactorOption, 0 );
		assertEquals( 42, Barricade.boardIdOption );
		assertEquals( List.of( "a:1", "b:2" ), Barricade.historicalServerAddresses );
		assertEquals( "joe", Barricade.networkPlayerName );
		assertEquals( 600, Barricade.botMovesSpeed );
	}

	@Test
	public void licenceFile() throws Exception
	{
		// No Barricade.key exists yet in the temporary folder, so no key data is returned.
		assertNull( Initializer.loadUserKeyFileData( null ) );
		Files.write( new File( temp.getRoot(), "Barricade.key" ).toPath(), List.of( "user=Ann", "mail=ann@example.org", "key=AQID" ) );
		// The key line comes back as the asserted bytes, and the user and mail lines are stored in
		// the static Barricade fields.
		assertArrayEquals( new byte[]{ 1, 2, 3 }, Initializer.loadUserKeyFileData( null ) );
		assertEquals( "Ann", Barricade.userName );
		assertEquals( "ann@example.org", Barricade.userMail );
	}

	@Test
	public void localesFallBackToEnglish()
	{
		Locale saved = Locale.getDefault();
		// German has no messages or help of its own here, so both the locale and the help URL fall
		// back to English.
		Locale.setDefault( Locale.GERMAN );
		try
		{
			Initializer.initLocalesInfo();
			assertEquals( "en", Barricade.locale.getLanguage() );
			assertEquals( "unregistered", Barricade.messages.getString( "main_unregistered" ) );
			assertTrue( Initializer.getMainHelpUrl( Locale.GERMAN ).toString().endsWith( "/resources/help/en/index.html" ) );
		}
		finally
		{
			// Restored in finally so a failed assertion does not leave German as the JVM default
			// for other tests.
			Locale.setDefault( saved );
		}
	}

	@Test
	public void musicsAndSounds()
	{
		// Sets Barricade.locale and messages before the music list is read.
		Initializer.initLocalesInfo();
		MusicsInfo musics = Initializer.loadMusicsInfo();
		// Fourteen ids, hip hop first, each with a wav file under sounds and a non-empty display
		// name.
		assertEquals( 14, musics.getMusicIds().size() );
		assertEquals( Barricade.HIP_HOP_MUSIC_SOUND, musics.getMusicIds().get( 0 ) );
		for ( String id : musics.getMusicIds() )
		{
			assertTrue( Initializer.getResource( "sounds/" + id + ".wav" ).isFile() );
			assertFalse( musics.getMusicName( id ).isEmpty() );
		}

		// no audio device or no such sound: nothing thrown
		SoundManager sounds = Initializer.loadSounds();
		sounds.play( Barricade.DICE_SOUND );
		sounds.loop( Barricade.JAZZ_MUSIC_SOUND );
		sounds.stop( Barricade.JAZZ_MUSIC_SOUND );
		sounds.play( "none" );
	}
}
