/*
 * Sets up the program at start by writing into static fields of Barricade: the user data folder,
 * option values, licence user and mail, locale and messages. initDirectories must run first,
 * because the property file, the default licence file, the user boards folder and the default
 * editor path are all built on userAppDataDir. Options travel by reflection: each OPTIONS entry
 * names a public static Barricade field, which setOption parses from text on load and
 * updatePropertyFile turns back into text on save. Boards, skins, sounds, help pages and images
 * are looked up under installDir/resources, and boards and skins are keyed by a content checksum.
 */
package barricade.init;

import barricade.Barricade;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.CRC32;

import tools.ProgramVersion;
import tools.sound.SoundManager;

/******************************************************************************
 * 
 * Program initialization: directories, options, licence file, images,
 * locales, boards, skins, musics and sounds.
 * 
 ******************************************************************************/

public class Initializer
{
	/**
	 * Working directory of the JVM at start; every resource path is built on it, and with
	 * useOneDirectory the user data goes there too.
	 */
	public static String installDir = System.getProperty( "user.dir" );
	/**
	 * Null until initDirectories runs, so anything that builds a file on it must be called
	 * afterwards.
	 */
	public static String userAppDataDir = null;
	/**
	 * Default of boardIdOption; it is compared with the content checksums that key the board map.
	 */
	public static final long DEFAULT_BOARD_ID = 2719687523L;
	/**
	 * Default for both the game and the editor skin options.
	 */
	public static final long STANDARD_SKIN_ID = 61823810848L;

	// option fields of Barricade saved in the property file, with their defaults
	private static final String[] OPTIONS = { "firstTime=true", "automaticDiceOption=false", "moveHelpOption=true",
			"boardPreviewOption=true", "skinPreviewOption=true", "soundEffectsOption=true", "musicOption=true",
			"coloredHandOption=true", "musicIdOption=" + Barricade.HIP_HOP_MUSIC_SOUND, "displayStateBarOption=true",
			"zoomFactorOption=1.0", "skinIdOption=" + STANDARD_SKIN_ID, "boardIdOption=" + DEFAULT_BOARD_ID,
			"historicalServerAddresses=", "lastServerAddress", "botMovesSpeed=600", "netSoundJoinOption=true",
			"netSoundLeaveOption=true", "netSoundSendOption=true", "netSoundReceiveOption=true",
			"netSoundKickOption=true", "netMsgTimestampOption=false", "editorOpenPathOption",
			"editorSkinIdOption=" + STANDARD_SKIN_ID, "editorZoomFactorOption=1.0", "editorGridOption=true",
			"editorFileToolBarOption=true", "editorEditionToolBarOption=true", "editorButtonsTextOption=true",
			"displayNetworkTutorialInvitationOption=true", "displayEditorTutorialInvitationOption=true",
			"networkPlayerName=" };

	/**************************************************************************
	 * Set the user data directory and create it with its sub directories.
	 **************************************************************************/

	public static void initDirectories()
	{
		// With useOneDirectory all user data sits beside the program; otherwise it goes under the
		// home folder in .barricade/<PROGRAM_VERSION>, so each program version keeps its own
		// options, boards and saves.
		userAppDataDir = Barricade.useOneDirectory?installDir:System.getProperty( "user.home" ) + File.separator
				+ ".barricade" + File.separator + Barricade.PROGRAM_VERSION;
		// mkdirs also creates missing parents and does nothing when the folder already exists; its
		// boolean result is ignored.
		new File( userAppDataDir, "boards" ).mkdirs();
		new File( userAppDataDir, "saves" ).mkdirs();
	}

	private static File getPropertyFile()
	{
		// The same file is used for loading and for saving.
		return( new File( userAppDataDir, Barricade.PROGRAM_NAME + ".properties" ) );
	}

	/**************************************************************************
	 * Read the options from the property file, defaults for missing ones.
	 **************************************************************************/

	public static void initConfigProperties()
	{
		Properties props = new Properties();
		// A missing or unreadable file is not an error: props stays empty and every option takes
		// its default.
		try ( InputStream in = new FileInputStream( getPropertyFile() ) )
		{
			props.load( in );
		}
		catch( IOException e )
		{
			Barricade.logger.finest("No property file read: " + e);
		}
		for ( String option : OPTIONS )
		{
			// Limit -1 keeps a trailing empty value, so "historicalServerAddresses=" gives an
			// empty default, while "lastServerAddress", which has no '=', gives a null one.
			String[] nameValue = option.split( "=", -1 );
			String defaultValue = ( nameValue.length > 1 )?nameValue[ 1 ]:null;
			// This default depends on userAppDataDir, so it is computed here at run time rather
			// than written in OPTIONS.
			if ( nameValue[ 0 ].equals( "editorOpenPathOption" ) )
				defaultValue = userAppDataDir + File.separator + "boards";
			// A key that is missing from the file falls back to the default.
			String value = props.getProperty( nameValue[ 0 ], defaultValue );
			try
			{
				// A value of the wrong shape, such as "abc" for an int field, makes the parse
				// throw; the default is then set instead. A default that also fails is not caught
				// here.
				setOption( nameValue[ 0 ], value );
			}
			catch( Exception e )
			{
				// bad value: use the default one
				Barricade.logger.finest("Bad value for option " + nameValue[ 0 ] + ": " + value);
				setOption( nameValue[ 0 ], defaultValue );
			}
		}
	}

	/**************************************************************************
	 * Set a Barricade option field from its text value.
	 **************************************************************************/

	private static void setOption( String name, String value )
	{
		try
		{
			// getField finds only public fields, so every OPTIONS name must be a public static
			// field of Barricade; set with a null target works only on static fields.
			Field field = Barricade.class.getField( name );
			Class<?> type = field.getType();
			Object object = value;
			// Boolean.valueOf gives false for anything but "true" (in any case), so a bad boolean
			// never throws, while the numeric parsers throw on bad text and on null. A List field
			// takes comma-separated text: "a,b" gives [a, b] and "" an empty list. Any other type,
			// such as String, gets the text as it is.
			if ( type == boolean.class )
				object = Boolean.valueOf( value );
			else if ( type == int.class )
				object = Integer.valueOf( value );
			else if ( type == long.class )
				object = Long.valueOf( value );
			else if ( type == double.class )
				object = Double.valueOf( value );
			else if ( type == List.class )
				object = new ArrayList<String>( value.isEmpty()?List.of():Arrays.asList( value.split( "," ) ) );
			field.set( null, object );
		}
		catch( ReflectiveOperationException e )
		{
			// A missing or inaccessible field becomes an unchecked exception. The option loop
			// catches it and retries with the default, which then fails the same way.
			throw( new IllegalStateException( e ) );
		}
	}

	/**************************************************************************
	 * Write every option to the property file.
	 **************************************************************************/

	public static void updatePropertyFile()
	{
		// Starts from an empty set, so only OPTIONS names are written and the whole file is
		// rewritten.
		Properties props = new Properties();
		try ( OutputStream out = new FileOutputStream( getPropertyFile() ) )
		{
			for ( String option : OPTIONS )
			{
				// Only the name is used here; the value to store is read back from the field
				// itself.
				String name = option.split( "=" )[ 0 ];
				Object value = Barricade.class.getField( name ).get( null );
				// Lists are joined with commas, the inverse of setOption's split, so ["a", "b"] is
				// stored as "a,b" and reads back the same.
				if ( value instanceof List )
					value = String.join( ",", ( List<String> )value );
				// Properties rejects null values, so a null field is left out and takes its
				// default on the next load.
				if ( value != null )
					props.setProperty( name, value.toString() );
			}
			// The full program version becomes the header comment of the file.
			props.store( out, Barricade.PROGRAM_VERSION_FULL );
		}
		catch( Exception e )
		{
			// Any failure, reflection errors included, only logs a warning. The stream truncates
			// the file when it is opened, so a failure before store leaves the file empty.
			Barricade.logger.warning("Could not write property file: " + e);
		}
	}

	/**************************************************************************
	 * Read the licence file (null = the default one): sets the user name and
	 * mail, returns the key bytes or null.
	 **************************************************************************/

	public static byte[] loadUserKeyFileData( String path )
	{
		// A null path means the key file named after the program in the user data folder.
		File file = ( path == null )?new File( userAppDataDir, Barricade.PROGRAM_NAME + ".key" ):new File( path );
		Properties props = new Properties();
		try ( InputStream in = new FileInputStream( file ) )
		{
			props.load( in );
			// User and mail are set before the key is decoded, so they stay set even when the key
			// turns out to be missing or bad.
			Barricade.userName = props.getProperty( "user" );
			Barricade.userMail = props.getProperty( "mail" );
			// A missing key property makes trim throw NullPointerException, and invalid Base64
			// throws IllegalArgumentException. Both land in the catch and give null, as a missing
			// file does.
			return( Base64.getDecoder().decode( props.getProperty( "key" ).trim() ) );
		}
		catch( Exception e )
		{
			Barricade.logger.finest("No licence key read from " + file + ": " + e);
			return( null );
		}
	}

	/**************************************************************************
	 * Set the locale and the messages (English for missing keys or languages).
	 **************************************************************************/

	public static LocalesInfo initLocalesInfo()
	{
		// The languages come from the messages files in resources/locales.
		LocalesInfo localesInfo = new LocalesInfo( getResource( "locales" ) );
		// Only the language part of the system locale is compared. A system locale of fr_CA is
		// kept whole when a messages_fr file exists; otherwise English is used.
		Barricade.locale = localesInfo.getLanguages().contains( Locale.getDefault().getLanguage() )?Locale.getDefault()
				:Locale.ENGLISH;
		try
		{
			// English is always loaded so it can serve as the parent: a key missing from another
			// language's bundle is then looked up in English.
			final ResourceBundle english = loadMessages( "en", null );
			Barricade.messages = Barricade.locale.getLanguage().equals( "en" )?english
					:loadMessages( Barricade.locale.getLanguage(), english );
		}
		catch( IOException e )
		{
			// A missing or unreadable messages file, English or the chosen language, stops
			// start-up with an unchecked exception.
			throw( new IllegalStateException( "Could not read messages", e ) );
		}
		return( localesInfo );
	}

	private static ResourceBundle loadMessages( String language, final ResourceBundle parent ) throws IOException
	{
		// The file is read as UTF-8 through a Reader, so non-Latin text in it is kept as written.
		try ( Reader reader = new InputStreamReader( new FileInputStream( getResource( "locales/messages_" + language
				+ ".properties" ) ), StandardCharsets.UTF_8 ) )
		{
			// setParent is protected, so an anonymous subclass calls it from an instance
			// initializer; a null parent leaves the bundle without a fallback.
			return( new PropertyResourceBundle( reader )
			{
				{
					setParent( parent );
				}
			} );
		}
	}

	/**************************************************************************
	 * Type 0: Map<Long, BoardFile> of every board; type 1: Map<Long, SkinFile>
	 * of every skin. The key is the resource checksum.
	 **************************************************************************/

	public static Map<Long, ?> loadResourceFiles( int type )
	{
		// The map is insertion-ordered, so resources are listed by folder and then by sorted name.
		// Putting an existing checksum replaces the value but keeps the entry's first place.
		Map<Long, BoardFile> res = new LinkedHashMap<Long, BoardFile>();
		// Boards come from the bundled folder and then the user folder. A user board with the same
		// content as a bundled one therefore replaces its entry with the user path and name.
		File[] folders = ( type == 0 )?new File[]{ getResource( "boards" ), new File( userAppDataDir, "boards" ) }
				:new File[]{ getResource( "skins" ) };
		for ( File folder : folders )
		{
			File[] files = folder.listFiles();
			// listFiles gives null for a missing folder, such as a user boards folder not yet
			// made, and that folder is skipped.
			if ( files == null )
				continue;
			// Sorting by path fixes the load order regardless of how the file system lists
			// entries.
			Arrays.sort( files );
			for ( File file : files )
			{
				try
				{
					if ( type == 0 && file.isFile() && file.getName().endsWith( ".brd" ) )
					{
						// Keyed by the CRC32 of the whole content, so two files with equal content
						// share one entry whatever their names.
						long checksum = computeChecksum( file );
						res.put( checksum, new BoardFile( checksum, file.getPath(), readBoardName( file ) ) );
					}
					else if ( type == 1 && file.isDirectory() )
					{
						// a skin checksum is the sum of its files ones
						long checksum = 0;
						// Only direct files count; subfolders are not walked. Because the
						// checksums are added, the result does not depend on listing order: files
						// with checksums 10 and 32 give 42 either way.
						File[] skinFiles = file.listFiles();
						for ( File skinFile : skinFiles )
							if ( skinFile.isFile() )
								checksum += computeChecksum( skinFile );
						Properties props = new Properties();
						// A skin folder without skin.properties throws here, so it is logged and
						// left out of the map.
						try ( InputStream in = new FileInputStream( new File( file, "skin.properties" ) ) )
						{
							props.load( in );
						}
						// A skin without a name property is shown by its folder name.
						res.put( checksum, new SkinFile( checksum, file.getPath(), props.getProperty( "name", file.getName() ) ) );
					}
				}
				catch( IOException e )
				{
					// An unreadable resource is logged and skipped, and the others still load.
					Barricade.logger.warning("Could not read resource " + file + ": " + e);
				}
			}
		}
		return( res );
	}

	private static String readBoardName( File file ) throws IOException
	{
		// The whole file is read as UTF-8, and the first line starting with "name=" wins:
		// "name=Hill" gives "Hill". A file without such a line is shown by its file name.
		for ( String line : Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 ) )
			if ( line.startsWith( "name=" ) )
				return( line.substring( 5 ) );
		return( file.getName() );
	}

	/**************************************************************************
	 * CRC32 of a file's content.
	 **************************************************************************/

	public static long computeChecksum( File file ) throws IOException
	{
		CRC32 crc = new CRC32();
		// The whole file is read into memory; the result is an unsigned 32-bit value held in a
		// long, from 0 to 4294967295.
		crc.update( Files.readAllBytes( file.toPath() ) );
		return( crc.getValue() );
	}

	public static MusicsInfo loadMusicsInfo()
	{
		// Music ids are the values of the Barricade fields whose names end in _MUSIC_SOUND.
		return( new MusicsInfo( getSoundIds( "_MUSIC_SOUND" ) ) );
	}

	/**************************************************************************
	 * Sound manager over resources/sounds/<id>.wav for every sound id.
	 **************************************************************************/

	public static SoundManager loadSounds()
	{
		Map<String, File> files = new HashMap<String, File>();
		// The suffix "_SOUND" also matches the _MUSIC_SOUND fields, so musics get a wav entry too;
		// the paths are built without checking that the files exist.
		for ( String id : getSoundIds( "_SOUND" ) )
			files.put( id, getResource( "sounds/" + id + ".wav" ) );
		return( new SoundManager( files ) );
	}

	/**************************************************************************
	 * Values of the Barricade constants whose name ends with suffix, in
	 * declaration order.
	 **************************************************************************/

	private static List<String> getSoundIds( String suffix )
	{
		List<String> res = new ArrayList<String>();
		try
		{
			// Each matching field must be static, readable from here and hold a String; otherwise
			// get or the cast fails.
			for ( Field field : Barricade.class.getDeclaredFields() )
				if ( field.getName().endsWith( suffix ) )
					res.add( ( String )field.get( null ) );
		}
		catch( IllegalAccessException e )
		{
			// An inaccessible field stops the caller with an unchecked exception.
			throw( new IllegalStateException( e ) );
		}
		return( res );
	}

	/**************************************************************************
	 * File URL of the help in the locale's language, English when missing.
	 **************************************************************************/

	public static URL getMainHelpUrl( Locale locale )
	{
		// A locale of de looks for help/de/index.html and falls back to help/en/index.html when
		// that is absent; the fallback's existence is not checked.
		File file = getResource( "help/" + locale.getLanguage() + "/index.html" );
		if ( !file.exists() )
			file = getResource( "help/en/index.html" );
		try
		{
			return( file.toURI().toURL() );
		}
		catch( IOException e )
		{
			// MalformedURLException is an IOException, so a bad URL reaches the caller as null.
			return( null );
		}
	}

	/**************************************************************************
	 * A file or folder under <installDir>/resources.
	 **************************************************************************/

	public static File getResource( String path )
	{
		// File accepts forward slashes on every platform, so "sounds/x.wav" resolves to
		// <installDir>/resources/sounds/x.wav.
		return( new File( installDir, "resources/" + path ) );
	}

	public static long convertBoardChecksumToVersion( ProgramVersion version, long checksum )
	{
		// Both conversions return the checksum unchanged for any version.
		return( checksum );
	}

	public static long convertBoardChecksumFromVersion( ProgramVersion version, long checksum )
	{
		return( checksum );
	}

	/**************************************************************************
	 * Load resources/images/<name>.png.
	 **************************************************************************/

	public static Image loadImage( String name )
	{
		// Toolkit.createImage returns at once and decodes the file later, so a missing file is not
		// reported here.
		return( Toolkit.getDefaultToolkit().createImage( getResource( "images/" + name + ".png" ).getPath() ) );
	}

	/**
	 * Each loader below names one PNG under resources/images and creates a new Image on every
	 * call.
	 */
	public static Image loadAddColumnImage() { return( loadImage( "add_column" ) ); }
	public static Image loadAddDiagImage() { return( loadImage( "add_diag" ) ); }
	public static Image loadAddRowImage() { return( loadImage( "add_row" ) ); }
	public static Image loadBotLevelBeginnerImage() { return( loadImage( "bot_level_beginner" ) ); }
	public static Image loadBotLevelBeginnerGreyImage() { return( loadImage( "bot_level_beginner_grey" ) ); }
	public static Image loadBotLevelExpertImage() { return( loadImage( "bot_level_expert" ) ); }
	public static Image loadBotLevelExpertGreyImage() { return( loadImage( "bot_level_expert_grey" ) ); }
	public static Image loadBotLevelIntermediateImage() { return( loadImage( "bot_level_intermediate" ) ); }
	public static Image loadBotLevelIntermediateGreyImage() { return( loadImage( "bot_level_intermediate_grey" ) ); }
	public static Image loadCheckedImage() { return( loadImage( "checked" ) ); }
	public static Image loadCloseImage() { return( loadImage( "close" ) ); }
	public static Image loadClosedHandImage() { return( loadImage( "closed_hand" ) ); }
	public static Image loadComputerImage() { return( loadImage( "computer" ) ); }
	public static Image loadComputerGreyImage() { return( loadImage( "computer_grey" ) ); }
	public static Image loadCopyImage() { return( loadImage( "copy" ) ); }
	public static Image loadCutImage() { return( loadImage( "cut" ) ); }
	public static Image loadDeleteImage() { return( loadImage( "delete" ) ); }
	public static Image loadFetchImage() { return( loadImage( "fetch" ) ); }
	public static Image loadForbiddenImage() { return( loadImage( "forbidden" ) ); }
	public static Image loadGameAdminImage() { return( loadImage( "game_admin" ) ); }
	public static Image loadGenerateImage() { return( loadImage( "generate" ) ); }
	public static Image loadHumanImage() { return( loadImage( "human" ) ); }
	public static Image loadHumanGreyImage() { return( loadImage( "human_grey" ) ); }
	public static Image loadIconImage() { return( loadImage( "icon" ) ); }
	public static Image loadNewImage() { return( loadImage( "new" ) ); }
	public static Image loadNotOfficialImage() { return( loadImage( "not_official" ) ); }
	public static Image loadNotProtectedImage() { return( loadImage( "not_protected" ) ); }
	public static Image loadNotProtectedGreyImage() { return( loadImage( "not_protected_grey" ) ); }
	public static Image loadNotTeamImage() { return( loadImage( "not_team" ) ); }
	public static Image loadNotTeamGreyImage() { return( loadImage( "not_team_grey" ) ); }
	public static Image loadOfficialImage() { return( loadImage( "official" ) ); }
	public static Image loadOpenImage() { return( loadImage( "open" ) ); }
	public static Image loadOpenedHandImage() { return( loadImage( "opened_hand" ) ); }
	public static Image loadPasteImage() { return( loadImage( "paste" ) ); }
	public static Image loadPointingHandImage() { return( loadImage( "pointing_hand" ) ); }
	public static Image loadProtectedImage() { return( loadImage( "protected" ) ); }
	public static Image loadProtectedGreyImage() { return( loadImage( "protected_grey" ) ); }
	public static Image loadRedoImage() { return( loadImage( "redo" ) ); }
	public static Image loadRegisteredImage() { return( loadImage( "registered" ) ); }
	public static Image loadReloadImage() { return( loadImage( "reload" ) ); }
	public static Image loadRemoveColumnImage() { return( loadImage( "remove_column" ) ); }
	public static Image loadRemoveDiagImage() { return( loadImage( "remove_diag" ) ); }
	public static Image loadRemoveRowImage() { return( loadImage( "remove_row" ) ); }
	public static Image loadRenameImage() { return( loadImage( "rename" ) ); }
	public static Image loadSaveImage() { return( loadImage( "save" ) ); }
	public static Image loadSaveAsImage() { return( loadImage( "save_as" ) ); }
	public static Image loadServerAdminImage() { return( loadImage( "server_admin" ) ); }
	public static Image loadSpectatorImage() { return( loadImage( "spectator" ) ); }
	public static Image loadSplashImage() { return( loadImage( "splash" ) ); }
	public static Image loadTableCheckedImage() { return( loadImage( "table_checked" ) ); }
	public static Image loadTableCheckedGreyImage() { return( loadImage( "table_checked_grey" ) ); }
	public static Image loadTableForbiddenImage() { return( loadImage( "table_forbidden" ) ); }
	public static Image loadTableForbiddenGreyImage() { return( loadImage( "table_forbidden_grey" ) ); }
	public static Image loadTeamImage() { return( loadImage( "team" ) ); }
	public static Image loadTeamGreyImage() { return( loadImage( "team_grey" ) ); }
	public static Image loadUndoImage() { return( loadImage( "undo" ) ); }
	public static Image loadValidateImage() { return( loadImage( "validate" ) ); }
}
