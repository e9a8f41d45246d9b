package barricade.init;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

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
	public static String installDir = System.getProperty( "user.dir" );
	public static String userAppDataDir = null;

	// TODO skeleton: every method below is owned by the init part
	public static void initDirectories()
	{
		userAppDataDir = installDir;
	}

	public static void initConfigProperties()
	{
	}

	public static void updatePropertyFile()
	{
	}

	public static byte[] loadUserKeyFileData( String path )
	{
		return( null );
	}

	public static LocalesInfo initLocalesInfo()
	{
		return( null );
	}

	/**************************************************************************
	 * Type 0: Map<Long, BoardFile> of every board; type 1: Map<Long, SkinFile>
	 * of every skin. The key is the resource checksum.
	 **************************************************************************/

	public static Map<Long, ?> loadResourceFiles( int type )
	{
		return( null );
	}

	public static MusicsInfo loadMusicsInfo()
	{
		return( null );
	}

	public static SoundManager loadSounds()
	{
		return( null );
	}

	public static URL getMainHelpUrl( Locale locale )
	{
		return( null );
	}

	public static long convertBoardChecksumToVersion( ProgramVersion version, long checksum )
	{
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
		return( Toolkit.getDefaultToolkit().createImage( installDir + File.separator + "resources" + File.separator
				+ "images" + File.separator + name + ".png" ) );
	}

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
