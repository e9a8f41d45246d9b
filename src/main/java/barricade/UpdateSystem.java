/*
 * Checks online for a newer program version, and imports the licence, saved games and custom
 * boards from the newest older version directory under the user's home. The version check runs on
 * a daemon thread made by startDaemon. It fetches text with http, reads the version with
 * newerVersion, and hands every dialog to the Swing event thread. The imports share
 * findOlderVersionDirectory. The licence import saves the global user name and mail before reading
 * a key file and restores them if the key is refused. The file imports count only the files they
 * actually copy.
 */
package barricade;

import barricade.init.Initializer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import tools.Misc;
import tools.ProgramVersion;
import tools.file.FileUtils;
import tools.security.Registration;

/******************************************************************************
 * 
 * Program update check and import from older version directories.
 * 
 ******************************************************************************/

public class UpdateSystem
{
	/**
	 * Dot does not cross line breaks and the group is greedy, so on one line it takes everything
	 * from the first opening tag to the last closing tag.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile( "<currentVersion>(.*)</currentVersion>" );

	/**************************************************************************
	 * Check for a newer version in a background thread.
	 **************************************************************************/

	public static void checkForProgramNewVersionAvailabilityBackground( boolean verbose )
	{
		// The daemon flag lets the program exit even while a slow server keeps this check waiting,
		// up to the connect and read timeouts set in http.
		startDaemon( "update check", () -> checkForProgramNewVersionAvailability( verbose ) );
	}

	/**************************************************************************
	 * Fetch the current version and tell the user what it means.
	 **************************************************************************/

	static void checkForProgramNewVersionAvailability( boolean verbose )
	{
		ProgramVersion newer;
		try
		{
			// Null data makes http send a GET; a network error, a non-200 status or text without
			// the version tag all end in the catch below.
			newer = newerVersion( http( Barricade.PROGRAM_NEW_VERSION_CHECK_URL, null ) );
		}
		catch( Exception e )
		{
			Barricade.logger.info("Could not check for a new version: " + e);
			// A failure is shown to the user only when verbose; otherwise it goes only to the log.
			if ( verbose )
				showMessage( Barricade.messages.getString("update_could_not_check"), JOptionPane.WARNING_MESSAGE );
			return;
		}

		// offer the download and new features pages, or say up to date
		if ( newer != null )
			SwingUtilities.invokeLater( () -> offerNewVersion( newer ) );
		else if ( verbose )
			showMessage( Barricade.messages.getString("update_up_to_date"), JOptionPane.INFORMATION_MESSAGE );
	}

	/**************************************************************************
	 * The newer version named by the fetched text, null when it is not newer;
	 * IllegalArgumentException when the text cannot be read.
	 **************************************************************************/

	static ProgramVersion newerVersion( String text )
	{
		Matcher matcher = VERSION_PATTERN.matcher( text );
		if ( !matcher.find() )
			throw( new IllegalArgumentException("No version in: " + text) );
		// Only a strictly greater version counts, so an equal version returns null and is reported
		// as up to date.
		ProgramVersion version = ProgramVersion.parse( matcher.group( 1 ) );
		return( ( version.compareTo( Barricade.CURRENT_VERSION ) > 0 )?version:null );
	}

	private static void offerNewVersion( ProgramVersion newer )
	{
		// showOptionDialog returns the index of the chosen label: 0 download, 1 new features, 2
		// close. Closing the window returns -1, which opens nothing, the same as 2.
		String[] options = { Barricade.messages.getString("update_download"),
				Barricade.messages.getString("update_new_features"), Barricade.messages.getString("close") };
		int choice = JOptionPane.showOptionDialog( Barricade.barricade, MessageFormat.format(
				Barricade.messages.getString("update_new_version_available"), newer, Barricade.PROGRAM_VERSION ),
				Barricade.messages.getString("info_dialog_title"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[ 0 ] );
		// options[0] is the default button, so accepting the dialog at once opens the download
		// page.
		if ( choice == 0 )
			Misc.openUrl( Barricade.barricade, Barricade.PROGRAM_DOWNLOAD_BASE_URL );
		else if ( choice == 1 )
			Misc.openUrl( Barricade.barricade, Barricade.PROGRAM_NEW_FEATURES_BASE_URL );
	}

	private static void showMessage( String message, int type )
	{
		// Callers include the daemon check thread, so the dialog is queued onto the event thread
		// rather than shown directly.
		SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( Barricade.barricade, message,
				Barricade.messages.getString("info_dialog_title"), type ) );
	}

	static void startDaemon( String name, Runnable runnable )
	{
		Thread thread = new Thread( runnable, name );
		thread.setDaemon( true );
		thread.start();
	}

	/**************************************************************************
	 * GET a URL, or POST form data to it when data is not null; the answer.
	 **************************************************************************/

	static String http( String url, String data ) throws IOException
	{
		// One timeout value bounds both the connection attempt and each read of the answer.
		HttpURLConnection connection = (HttpURLConnection)new URL( url ).openConnection();
		connection.setConnectTimeout( Barricade.HTTP_NETWORKING_TIMEOUT );
		connection.setReadTimeout( Barricade.HTTP_NETWORKING_TIMEOUT );
		if ( data != null )
		{
			// Enabling output before getOutputStream is required, and writing a body this way
			// makes the request a POST.
			connection.setDoOutput( true );
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			// Closing the stream finishes the body before the response code is read below.
			try ( OutputStream out = connection.getOutputStream() )
			{
				out.write( data.getBytes( StandardCharsets.UTF_8 ) );
			}
		}
		// Any status other than 200, even another 2xx code, becomes an IOException, so callers
		// treat it as a failure.
		if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
			throw( new IOException("HTTP " + connection.getResponseCode() + " for " + url) );
		try ( InputStream in = connection.getInputStream() )
		{
			return( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
		}
	}

	/**************************************************************************
	 * The newest older version directory that exists, null when none.
	 **************************************************************************/

	static File findOlderVersionDirectory()
	{
		// The first existing directory wins, so the list must hold the newest version first for
		// the result to be the newest one. Each directory is checked as
		// user.home/.barricade/<version>.
		for ( String version : Barricade.PROGRAM_VERSIONS_HISTORIC )
		{
			File dir = new File( System.getProperty( "user.home" ), ".barricade" + File.separator + version );
			if ( dir.isDirectory() )
				return( dir );
		}
		return( null );
	}

	/**************************************************************************
	 * Import the older version licence if it is valid.
	 **************************************************************************/

	public static void detectAndFetchOlderProgramVersionLicense( boolean verbose )
	{
		File dir = findOlderVersionDirectory();
		// new File(null, name) is allowed and gives a relative path, so building key before the
		// null check does no harm; the check below stops before key is used.
		File key = new File( dir, Barricade.PROGRAM_NAME + ".key" );
		if ( (dir == null) || !key.isFile() )
			return;

		// reading a key file sets the user name and mail: keep the current ones if it is refused
		String userName = Barricade.userName;
		String userMail = Barricade.userMail;
		// By the rule above, loading overwrites Barricade.userName and userMail, and isRegistered
		// is then checked against those loaded values.
		byte[] data = Initializer.loadUserKeyFileData( key.getPath() );
		if ( (data == null) || !Registration.isRegistered( Barricade.userName, Barricade.userMail, data ) )
		{
			Barricade.logger.info("Licence of " + dir + " not imported: not valid");
			// Restoring both values undoes the overwrite, so a refused key leaves the current user
			// as it was.
			Barricade.userName = userName;
			Barricade.userMail = userMail;
			return;
		}
		try
		{
			// The copy happens only after validation, so a refused key is never copied into the
			// user application data directory.
			FileUtils.copyFile( key, new File( Initializer.userAppDataDir, key.getName() ), true );
		}
		catch( IOException e )
		{
			Barricade.logger.warning("Could not import the licence: " + e);
			return;
		}
		// This runs only after a successful copy.
		Barricade.checkProductRegistration();
		if ( verbose )
			showMessage( MessageFormat.format( Barricade.messages.getString("update_license_imported"), dir.getName() ),
					JOptionPane.INFORMATION_MESSAGE );
	}

	public static void detectAndFetchOlderProgramVersionSavedGames()
	{
		importFiles( "saves", null );
	}

	public static void detectAndFetchOlderProgramVersionCustomBoards()
	{
		// Boards are reloaded only when at least one .brd file was copied.
		if ( importFiles( "boards", file -> file.getName().endsWith( ".brd" ) ) > 0 )
			Barricade.boardFiles = (Map)Initializer.loadResourceFiles( 0 );
	}

	/**************************************************************************
	 * Copy the files of a folder of the older version directory that the user
	 * directory lacks; the number copied.
	 **************************************************************************/

	static int importFiles( String folder, FileFilter filter )
	{
		File dir = findOlderVersionDirectory();
		// A missing older directory, or a missing folder inside it (listFiles then returns null),
		// gives an empty array, so both cases copy nothing and return 0.
		File[] files = ( dir == null )?null:new File( dir, folder ).listFiles( filter );
		int count = 0;
		for ( File file : ( files == null )?new File[ 0 ]:files )
		{
			try
			{
				// Subdirectories are skipped and are not counted.
				if ( file.isFile() )
				{
					// A failed copy throws before count++, so only files actually copied into
					// userAppDataDir/<folder>/ are counted.
					FileUtils.copyFile( file, new File( Initializer.userAppDataDir + File.separator + folder, file.getName() ), false );
					count++;
				}
			}
			catch( IOException e )
			{
				// an existing file is kept
				Barricade.logger.finest("Not imported: " + e.getMessage());
			}
		}
		Barricade.logger.finest("Imported " + count + " files into " + folder);
		return( count );
	}
}
