/*
 * Starts the game either as a Swing main window or as a headless stand-alone network server, and
 * keeps much of the program's shared state in public static fields that other classes read and
 * write. main reads the barricade.* system properties, parses the command line into static fields,
 * and then either starts the stand-alone server, which runs initialize without images, or builds
 * the Barricade frame. The constructor calls initialize, which prepares directories, output
 * redirection, logging, configuration, registration, images, locales, boards, skins, musics and
 * sounds in a fixed order. It then lays out the panels and starts the state machine in the
 * NO_BOARD state. After the frame is shown, main may import data from an older install, send run
 * statistics, and auto-connect to a server or auto-create one and join it.
 */
package barricade;

import barricade.core.Game;
import barricade.core.Skin;
import barricade.core.SkinFactory;
import barricade.editor.EditorFrame;
import barricade.init.BoardFile;
import barricade.init.Initializer;
import barricade.init.LocalesInfo;
import barricade.init.MusicsInfo;
import barricade.init.SkinFile;
import barricade.network.client.GameClient;
import barricade.network.client.NetworkTest;
import barricade.network.gui.GameServerFrame;
import barricade.network.server.GameServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.BindException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import tools.Misc;
import tools.ProgramVersion;
import tools.file.FileUtils;
import tools.gui.MyImageColorChanger;
import tools.gui.SplashScreen;
import tools.gui.WindowPosition;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;
import tools.security.Registration;
import tools.sound.SoundManager;

/******************************************************************************
 * 
 * Barricade application main frame.
 * 
 ******************************************************************************/

public class Barricade extends JFrame implements EventProvider
{
	// global information
	public static Barricade barricade = null;
	/**
	 * Null until initLogging runs inside initialize; the logging calls in this class expect
	 * initialize to have run first.
	 */
	public static Logger logger = null;
	/**
	 * Tracks whether the logger level is ALL (true) or OFF (false); startLogging and stopLogging
	 * keep the two in step, and switchDebugLoggingMode branches on it.
	 */
	public static boolean debug = false;
	/**
	 * Created on the first startLogging call only and then left attached, so later toggles change
	 * just the logger level and never add a second handler that would print each record twice.
	 */
	private static Handler consoleHandler = null;
	/**
	 * redirectOutputs sets this path even when redirection is turned off, so exportLogFile has a
	 * source path then as well; in that case the file itself may not exist.
	 */
	private static File logFile = null;
	/**
	 * Pause in milliseconds between consecutive beeps, so the two beeps for debug-off and the
	 * three for a log export are heard as separate sounds.
	 */
	private static final int BEEP_INTERVAL_TIME = 300;

	// system properties names
	private static final String PROPERTY_PREFIX = "barricade";
	/**
	 * Each name is read through System.getProperties, usually given as a -D option on the java
	 * command; for the flag-style names only the word true, in any letter case, turns the feature
	 * on, and any other value leaves it off.
	 */
	public static final String PROPERTY_BARRICADE_DEBUG = PROPERTY_PREFIX + ".debug";
	/**
	 * Checked by redirectOutputs; when true, stdout and stderr stay on the console and no log
	 * header is written.
	 */
	public static final String PROPERTY_BARRICADE_NOREDIRECT = PROPERTY_PREFIX + ".noredirect";
	public static final String PROPERTY_BARRICADE_TESTMENU = PROPERTY_PREFIX + ".testmenu";
	/**
	 * The network test group, this name and the three below it, is read in main; the board and
	 * human-player values are parsed as numbers, while the other two are true/false flags.
	 */
	public static final String PROPERTY_BARRICADE_NETWORKTEST = PROPERTY_PREFIX + ".networktest";
	public static final String PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN = PROPERTY_PREFIX + ".networktest.gameadmin";
	public static final String PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS = PROPERTY_PREFIX + ".networktest.humanplayers";
	public static final String PROPERTY_BARRICADE_NETWORKTEST_BOARD = PROPERTY_PREFIX + ".networktest.board";
	/**
	 * Read in main before the command line is parsed; a -jnlp first argument can also turn one
	 * directory mode on.
	 */
	public static final String PROPERTY_BARRICADE_ONEDIR = PROPERTY_PREFIX + ".onedir";
	/**
	 * Used only by startStandAloneServer: any non-empty value enables maintainJdbcStats and is
	 * stored as jdbcUrl.
	 */
	public static final String PROPERTY_BARRICADE_JDBC = PROPERTY_PREFIX + ".jdbc";
	public static final String PROPERTY_BARRICADE_FULLCLIENTSINFORMATION = PROPERTY_PREFIX + ".fullclientsinformation";

	// program version data
	public static final String[] PROGRAM_VERSIONS_HISTORIC = { "3.5.0", "3.1.0", "3.0.2", "3.0.1", "3.0.0",
			"2.0.0", "1.6.0", "1.5.1", "1.5.0", "1.1.0" };
	/**
	 * Major, minor and maintenance parts feed both the display string below and CURRENT_VERSION,
	 * so a version change touches only these three numbers.
	 */
	public static final int PROGRAM_VERSION_MAJOR = 4;
	public static final int PROGRAM_VERSION_MINOR = 0;
	public static final int PROGRAM_VERSION_MAINTENANCE = 0;
	public static final String PROGRAM_NAME = "Barricade";
	/**
	 * String concatenation of the three parts, giving "4.0.0" for 4, 0 and 0; PROGRAM_VERSION_FULL
	 * then puts the program name in front, giving "Barricade 4.0.0", which begins every title
	 * built by updateTitle.
	 */
	public static final String PROGRAM_VERSION = PROGRAM_VERSION_MAJOR + "." + PROGRAM_VERSION_MINOR + "."
			+ PROGRAM_VERSION_MAINTENANCE;
	public static final String PROGRAM_VERSION_FULL = PROGRAM_NAME + " " + PROGRAM_VERSION;
	/**
	 * Not final because the static block below assigns it; it stays null if the ProgramVersion
	 * constructor throws.
	 */
	public static ProgramVersion CURRENT_VERSION = null;
	static {
		try {
			// A failure here only prints a message: the logger is still null during class
			// initialization, and letting the exception escape a static block would make class
			// loading fail.
			CURRENT_VERSION = new ProgramVersion(PROGRAM_VERSION_MAJOR, PROGRAM_VERSION_MINOR,
					PROGRAM_VERSION_MAINTENANCE);
		}
		catch( Exception e ) {
			System.out.println("Could not parse current program version : " + e.getMessage());
		}
	}
	/**
	 * Two base addresses: the _WWW one feeds PROGRAM_WEBSITE_URL and the redirection pages, the
	 * _DATA one feeds the update check, run statistics and servers directory; each derived
	 * constant below is its base plus a fixed path.
	 */
	public static final String PROGRAM_WEBSITE_BASE_URL_WWW = "http://www.boardgames.example";
	public static final String PROGRAM_WEBSITE_BASE_URL_DATA = "http://www.boardgames.example";
	public static final String PROGRAM_WEBSITE_URL = PROGRAM_WEBSITE_BASE_URL_WWW;
	public static final String PROGRAM_NEW_VERSION_CHECK_URL = PROGRAM_WEBSITE_BASE_URL_DATA
			+ "/update/currentVersion.xml";
	public static final String PROGRAM_RUN_STATISTICS_URL = PROGRAM_WEBSITE_BASE_URL_DATA
			+ "/stats/run_stats_handler.php";
	public static final String PROGRAM_SERVERS_DIRECTORY_URL = PROGRAM_WEBSITE_BASE_URL_DATA
			+ "/servers_directory/directory.php";
	public static final String PROGRAM_DOWNLOAD_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/download";
	public static final String PROGRAM_NEW_FEATURES_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/new_features";
	public static final String PROGRAM_REGISTER_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/register";
	public static final String PROGRAM_BUY_A_LICENSE_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/buy_a_license";
	public static final String PROGRAM_BLOCKED_FEATURES_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/blocked_features";
	public static final String PROGRAM_NETWORK_HELP_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/network_help";
	public static final String PROGRAM_EDITOR_HELP_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/editor_help";
	public static final String PROGRAM_BOARD_DOWNLOAD_BASE_URL = PROGRAM_WEBSITE_BASE_URL_WWW
			+ "/redirection/board_download";

	// frame data
	private PlayBoard playBoard = null;
	/**
	 * Panels only this frame touches are instance fields; the panels other classes reach, such as
	 * dicePanel, stateBar, menuBar and botPanel, are static and all are assigned in
	 * addMyComponents.
	 */
	private PlayerPanel playerPanel = null;
	public static DicePanel dicePanel = null;
	private PassPanel passPanel = null;
	public static StateBar stateBar = null;
	public static MenuBar menuBar = null;
	public static BotPanel botPanel = null;
	public static TestWindow testWindow = null;
	public static Image iconImage = null;
	public static Image openedHandImage = null;
	public static Image closedHandImage = null;
	public static Image pointingHandImage = null;
	/**
	 * One entry per skin player, indexed by player index; updateHandImagesAndCursors replaces
	 * these as whole arrays, and they are null until it first runs.
	 */
	public static Image[] coloredOpenedHandImages = null;
	public static Image[] coloredClosedHandImages = null;
	/**
	 * Parallel to the colored hand images: entry i is a custom cursor built from the image at
	 * index i.
	 */
	public static Cursor[] openedHandCursors = null;
	public static Cursor[] closedHandCursors = null;
	public static Image computerImage = null;
	public static Image computerGreyImage = null;
	public static Image botLevelBeginnerImage = null;
	public static Image botLevelBeginnerGreyImage = null;
	public static Image botLevelIntermediateImage = null;
	public static Image botLevelIntermediateGreyImage = null;
	public static Image botLevelExpertImage = null;
	public static Image botLevelExpertGreyImage = null;
	public static Image humanImage = null;
	public static Image humanGreyImage = null;
	public static Image checkedImage = null;
	public static Image forbiddenImage = null;
	public static Image serverAdminImage = null;
	public static Image gameAdminImage = null;
	public static Image spectatorImage = null;
	public static Image registeredImage = null;
	public static Image protectedImage = null;
	public static Image protectedGreyImage = null;
	public static Image notProtectedImage = null;
	public static Image notProtectedGreyImage = null;
	public static Image notTeamImage = null;
	public static Image notTeamGreyImage = null;
	public static Image teamImage = null;
	public static Image teamGreyImage = null;
	public static Image notOfficialImage = null;
	public static Image officialImage = null;
	public static Image tableCheckedImage = null;
	public static Image tableCheckedGreyImage = null;
	public static Image tableForbiddenImage = null;
	public static Image tableForbiddenGreyImage = null;
	public static Image newImage = null;
	public static Image openImage = null;
	public static Image reloadImage = null;
	public static Image saveImage = null;
	public static Image saveAsImage = null;
	public static Image closeImage = null;
	public static Image generateImage = null;
	public static Image fetchImage = null;
	public static Image validateImage = null;
	public static Image renameImage = null;
	public static Image undoImage = null;
	public static Image redoImage = null;
	public static Image cutImage = null;
	public static Image copyImage = null;
	public static Image pasteImage = null;
	public static Image deleteImage = null;
	public static Image removeColumnImage = null;
	public static Image addColumnImage = null;
	public static Image removeRowImage = null;
	public static Image addRowImage = null;
	public static Image removeDiagImage = null;
	public static Image addDiagImage = null;
	public static Image selectorImage = null;
	/**
	 * Skin used by the play board; updateHandImagesAndCursors reads its player count and colors,
	 * and the network test resizes its images.
	 */
	public static Skin currentSkin = null;
	public static Skin currentEditorSkin = null;
	public static StartParameters startParameters = null;
	/**
	 * The help frame and the first time and version dialogs are created by their display methods
	 * only while the field is null, then reused and brought to front.
	 */
	public static HelpFrame helpFrame = null;
	public static FirstTimeDialog firstTimeDialog = null;
	public static VersionDialog versionDialog = null;
	public static LocalesInfo localesInfo = null;
	public static MusicsInfo musicsInfo = null;
	/**
	 * Keyed by a Long id; initialize fills boardFiles from resource type 0 in both modes, while
	 * skinFiles (resource type 1) is loaded only with images, so it stays null in stand-alone
	 * server mode.
	 */
	public static Map<Long, BoardFile> boardFiles = null;
	public static Map<Long, SkinFile> skinFiles = null;
	public static Color[] defaultSkinPlayerColors = null;
	public static Game game = null;
	/**
	 * Created by initStateMachine after the panels exist, because it registers them as event
	 * providers.
	 */
	private StateMachine stateMachine = null;
	/**
	 * Set through setStateKeeper; displayGraphicsDialog reads its current state, so the setter
	 * must have been called before that dialog is requested.
	 */
	public StateKeeper stateKeeper = null;

	// configuration properties data
	public static boolean firstTime = true;
	/**
	 * These option fields hold the user's configuration; resetDefaultsIfNotRegistered, run right
	 * after the configuration properties are loaded, may overwrite the board, skin, editor skin,
	 * music and preview options.
	 */
	public static boolean automaticDiceOption;
	public static boolean moveHelpOption;
	public static boolean boardPreviewOption;
	public static boolean skinPreviewOption;
	public static boolean soundEffectsOption;
	public static boolean musicOption;
	public static boolean coloredHandOption;
	/**
	 * Holds a music id such as those below; for an unregistered user it must be non-null when
	 * resetDefaultsIfNotRegistered runs, since that method calls equals on it.
	 */
	public static String musicIdOption;
	public static boolean displayStateBarOption;
	public static double zoomFactorOption;
	public static long skinIdOption;
	public static long boardIdOption;
	public static List<String> historicalServerAddresses = null;
	public static String lastServerAddress = null;
	public static int localGameNumber = 0;
	public static final int MAX_LOCAL_GAME_NUMBER = 3;
	public static int localGameHumanPlayerRound = -1;
	public static int networkGameNumber = 0;
	public static final int MAX_NETWORK_GAME_NUMBER = 3;
	public static int botMovesSpeed = 600;
	public static boolean netSoundJoinOption;
	public static boolean netSoundLeaveOption;
	public static boolean netSoundSendOption;
	public static boolean netSoundReceiveOption;
	public static boolean netSoundKickOption;
	public static boolean netMsgTimestampOption;
	public static String editorOpenPathOption;
	public static long editorSkinIdOption;
	public static double editorZoomFactorOption;
	public static boolean editorGridOption;
	public static boolean editorFileToolBarOption;
	public static boolean editorEditionToolBarOption;
	public static boolean editorButtonsTextOption;
	public static boolean displayNetworkTutorialInvitationOption;
	public static boolean displayEditorTutorialInvitationOption;

	// other global data
	public static ResourceBundle messages = null;
	public static Locale locale = null;
	public static SoundManager soundManager = null;
	/**
	 * Identifiers for music tracks; HIP_HOP_MUSIC_SOUND is the value resetDefaultsIfNotRegistered
	 * forces into musicIdOption for unregistered users.
	 */
	public static final String HIP_HOP_MUSIC_SOUND = "hip_hop_musicId";
	public static final String JAZZ_MUSIC_SOUND = "jazz_musicId";
	public static final String LATIN_MUSIC_SOUND = "latin_musicId";
	public static final String LITE_GROOVE_MUSIC_SOUND = "lite_groove_musicId";
	public static final String REGGAE_MUSIC_SOUND = "reggae_musicId";
	public static final String ROCK_MUSIC_SOUND = "rock_musicId";
	public static final String TECHNO_MUSIC_SOUND = "techno_musicId";
	public static final String BARN_BEAT_MUSIC_SOUND = "barn_beat_musicId";
	public static final String CAUTIOUS_PATH_MUSIC_SOUND = "cautious_path_musicId";
	public static final String DESTINATION_MUSIC_SOUND = "destination_musicId";
	public static final String HEART_OF_THE_SEA_MUSIC_SOUND = "heart_of_the_sea_musicId";
	public static final String IRON_MAN_MUSIC_SOUND = "iron_man_musicId";
	public static final String JUNGLE_RUN_MUSIC_SOUND = "jungle_run_musicId";
	public static final String MIDNIGHT_RIDE_MUSIC_SOUND = "midnight_ride_musicId";
	public static final String DICE_SOUND = "diceId";
	public static final String ERROR_SOUND = "errorId";
	public static final String PAWN_ACTION_SOUND = "pawnActionId";
	public static final String STONE_PAWN_PLACED_SOUND = "stonePawnPlacedId";
	public static final String PLAYER_PAWN_BACK_HOME_SOUND = "playerPawnBackHomeId";
	public static final String WON_SOUND = "wonId";
	public static final String YEEHAW_SOUND = "yeehawId";
	public static final String NET_SERVER_CONNECT_SOUND = "serverConnectId";
	public static final String NET_SERVER_DISCONNECT_SOUND = "serverDisconnectId";
	public static final String NET_JOIN_SOUND = "joinId";
	public static final String NET_LEAVE_SOUND = "leaveId";
	public static final String NET_EVENT_SOUND = "eventId";
	public static final String NET_SEND_SOUND = "sendId";
	public static final String NET_RECEIVE_SOUND = "receiveId";
	/**
	 * Test and mode flags from here down are set from system properties in main or from the
	 * command line in parseCommandLine, before the frame or the server is created.
	 */
	public static boolean enableTestMenu = false;
	public static boolean networkTest = false;
	public static boolean networkTestGameAdmin = false;
	/**
	 * -1 means no board was given through barricade.networktest.board; main parses a non-empty
	 * value with new Long, so non-numeric text throws NumberFormatException out of main.
	 */
	public static long networkTestBoard = -1L;
	public static int networkTestHumanPlayers = 0;
	public static boolean useOneDirectory = false;
	public static boolean maintainJdbcStats = false;
	public static String jdbcUrl = null;
	public static boolean fullClientsInformation = false;
	/**
	 * Set by a -jnlp first argument; it turns on one directory mode, skips registration checking
	 * (leaving isRegistered false), shows the first time window on each run and skips the update
	 * check and old-install imports.
	 */
	public static boolean jnlp = false;
	public static boolean noSplashScreen = false;
	/**
	 * True when the first argument is -server; main then starts the headless server and returns
	 * without creating any window.
	 */
	public static boolean standAloneServer = false;
	/**
	 * Default listening port, used unless -port is given; the autoConnect and autoServer ports
	 * start from the same value.
	 */
	public static int standAloneServerPort = 1976;
	public static String standAloneServerName = null;
	public static String standAloneServerWelcomeMessage = null;
	public static String standAloneServerNameFile = null;
	public static String standAloneServerWelcomeMessageFile = null;
	public static String standAloneServerAccessPassword = null;
	public static String standAloneServerAdminPassword = null;
	/**
	 * Default port for the management service that startStandAloneServer starts after the game
	 * server.
	 */
	public static int standAloneServerJmxPort = 6791;
	public static String standAloneServerBanFile = null;
	public static String standAloneServerAccessGrantedMessage = null;
	public static String standAloneServerAccessGrantedMessageFile = null;
	/**
	 * This and the next two booleans start true and are cleared by -notPublicServer, -notLanServer
	 * and -noUpnp respectively.
	 */
	public static boolean standAloneServerIsPublic = true;
	public static boolean standAloneServerIsLan = true;
	public static boolean standAloneServerUsesUpnp = true;
	public static String standAloneServerAccessPasswordFile = null;
	public static String standAloneServerAdminPasswordFile = null;
	/**
	 * Passed as the cap to GameServer; startStandAloneServer prints a value read back from the
	 * server that is 0 or less as no limit, the same for maxGames.
	 */
	public static int standAloneServerMaxClients = 0;
	public static int standAloneServerMaxGames = 0;
	/**
	 * Set by -notificationMailer before its parameter string is parsed; the five fields below come
	 * from that string, and the flag is passed to startMBeanServer.
	 */
	public static boolean enabledNotificationMailer = false;
	public static String standAloneServerNotifMailerFromEmailAddress = null;
	public static String standAloneServerNotifMailerFromEmailName = null;
	public static String standAloneServerNotifMailerToEmailAddress = null;
	public static String standAloneServerNotifMailerSmtpServerAddress = null;
	/**
	 * -1 until parseNotificationMailerParameters converts the fifth field.
	 */
	public static int standAloneServerNotifMailerSmtpServerPort = -1;
	/**
	 * autoConnect and autoServer come from first arguments in the same if/else chain, so
	 * parseCommandLine sets at most one of them; main acts on them after the frame is shown.
	 */
	public static boolean autoConnect = false;
	public static String autoConnectPlayerName = null;
	public static int autoConnectPort = 1976;
	public static String autoConnectAddress = "localhost";
	public static String autoConnectAccessPassword = null;
	public static String autoConnectAdminPassword = null;
	public static boolean autoServer = false;
	public static String autoServerPlayerName = null;
	public static int autoServerPort = 1976;
	public static String autoServerAccessPassword = null;
	public static String autoServerAdminPassword = null;
	public static String autoServerName = null;
	public static String autoServerWelcomeMessage = null;
	public static String autoServerNameFile = null;
	public static String autoServerWelcomeMessageFile = null;
	public static String autoServerAccessPasswordFile = null;
	public static String autoServerAdminPasswordFile = null;

	// key program data
	public static boolean isRegistered = false;
	/**
	 * userName and userMail are only read in this class: checkProductRegistration passes them with
	 * the key file data to Registration.isRegistered and main sends them with the run statistics;
	 * isRegistered above starts false and only checkProductRegistration sets it true here.
	 */
	public static String userName;
	public static String userMail;

	// network game specific data
	public static GameServer gameServer = null;
	/**
	 * terminateProgram treats a null gameServer or gameClient as nothing to stop or disconnect;
	 * autoCreateServerAndConnectToIt assigns gameServer only after the server started.
	 */
	public static GameClient gameClient = null;
	public static GameServerFrame gameServerFrame = null;
	public static String networkPlayerName = "";
	public static boolean localServer = false;
	/**
	 * connectedToServer and networkGame together choose the title form in updateTitle; with
	 * networkGame true that method also reads gameServerFrame, which must then be non-null.
	 */
	public static boolean connectedToServer = false;
	public static boolean networkGame = false;
	public static boolean networkGameMoveHelpAllowed = true;
	public static boolean endOfBotMoves = true;

	// other data
	public static EditorFrame editorFrame = null;
	public static final int AUTO_CLOSE_BOXES_DISPLAY_TIME = 2000;
	/**
	 * Also used as the MediaTracker wait limit in milliseconds, so each image wait gives up after
	 * 5 seconds and continues without error.
	 */
	public static final int HTTP_NETWORKING_TIMEOUT = 5000;

	/**************************************************************************
	 * Constructor, build the barricade game frame.
	 **************************************************************************/

	public Barricade()
	{
		// call super empty constructor
		super();

		// initialize program, including images load
		initialize( true, this );

		// set initial title and initComponents
		updateTitle();
		// initComponents must come before addMyComponents: it installs the GridBagLayout that the
		// GridBagConstraints used there require.
		initComponents();

		// add my components and init state machine
		addMyComponents();
		// Runs last because the state machine registers menuBar, playBoard and the other panels as
		// event providers, and those exist only after addMyComponents.
		initStateMachine();
	}

	/**************************************************************************
	 * Update current window title.
	 **************************************************************************/

	public void updateTitle()
	{
		// base title
		String title = "";
		// suffixTitle stays empty for registered users and otherwise holds the bracketed localized
		// unregistered marker, placed right after the version in every form of the title.
		String suffixTitle = "";

		if ( !isRegistered )
		{
			suffixTitle = " [" + Barricade.messages.getString("main_unregistered") + "]";
		}
		// Three cases: not connected gives "Barricade 4.0.0" plus suffix; connected but not in a
		// network game adds " - " and the player name; in a network game named g1 with player p1 a
		// registered user gets "Barricade 4.0.0 - g1 - p1".
		if ( connectedToServer )
		{
			if ( !networkGame )
			{
				// title for a server game
				title = PROGRAM_VERSION_FULL + suffixTitle + " - " + networkPlayerName;
			}
			else
			{

				// A null game name falls back to the same version-plus-player form as a connected
				// user outside a game.
				String gameName = Barricade.gameServerFrame.getCurrentPlayingGameName();
				if ( gameName != null )
				{
					// title for a server game
					title = PROGRAM_VERSION_FULL + suffixTitle + " - " + gameName + " - " + networkPlayerName;
				}
				else
				{
					title = PROGRAM_VERSION_FULL + suffixTitle + " - " + networkPlayerName;
				}
			}
		}
		else
		{
			// title for a local game
			title = PROGRAM_VERSION_FULL + suffixTitle;
		}

		// display new title
		setTitle( title );
	}

	/**************************************************************************
	 * Initialize program logging, depending on configuration.
	 **************************************************************************/

	protected static void initLogging()
	{
		// init logger
		logger = Logger.getLogger( "Barricade" );

		// disabling debug settings
		logger.setLevel( Level.OFF );
		// Only the word true, in any letter case, turns logging on here; otherwise the logger
		// stays OFF and debug stays false.
		String debugProperty = System.getProperties().getProperty(PROPERTY_BARRICADE_DEBUG);
		if ( (debugProperty != null) && (debugProperty.equalsIgnoreCase("true")) )
			startLogging();
	}

	/**************************************************************************
	 * Start logging.
	 **************************************************************************/

	public static void startLogging()
	{
		// debug enabled settings
		debug = true;
		// The logger level filters records before any handler sees them, so both the logger and
		// the handler below are set to ALL.
		logger.setLevel( Level.ALL );
		if ( consoleHandler == null )
		{
			// ConsoleHandler writes to System.err, which redirectOutputs has already pointed at
			// the log file during initialize, so debug records land in that file unless
			// barricade.noredirect is true.
			consoleHandler = new ConsoleHandler();
			consoleHandler.setLevel( Level.ALL );
			logger.addHandler( consoleHandler );
			logger.finest("Turning Barricade debug mode on.");
			logger.finest("JNLP mode is " + (( jnlp )?"on":"off"));
			logger.finest("One directory mode is " + (( useOneDirectory )?"on":"off"));
			logger.finest("Install directory is " + Initializer.installDir);
			logger.finest("User application data directory is " + Initializer.userAppDataDir);
		}
		else
		{
			// Repeat calls, such as from the Ctrl+Shift+D toggle, reuse the handler created on the
			// first call.
			logger.finest("Turning Barricade debug mode on.");
		}

	}

	/**************************************************************************
	 * Stop logging.
	 **************************************************************************/

	public static void stopLogging()
	{
		// Logged before the level drops to OFF, otherwise the message would itself be filtered
		// out.
		logger.finest("Turning Barricade debug mode off.");
		debug = false;
		logger.setLevel( Level.OFF );
	}

	/**************************************************************************
	 * Switch debug logging mode.
	 **************************************************************************/

	public static void switchDebugLoggingMode( boolean printBeepedEvents )
	{
		// Toggles between stopLogging and startLogging; with printBeepedEvents true, turning off
		// gives two beeps BEEP_INTERVAL_TIME apart and turning on gives one, so the user can tell
		// the new mode without seeing any output.
		if ( debug == true )
		{
			stopLogging();

			if ( printBeepedEvents )
			{
				Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
				defaultToolkit.beep();
				try
				{
					// An interruption only shortens the pause; the second beep still sounds.
					Thread.sleep(BEEP_INTERVAL_TIME);
				}
				catch( InterruptedException e )
				{
				}
				defaultToolkit.beep();
			}
		}
		else
		{
			startLogging();

			if ( printBeepedEvents )
			{
				Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
				defaultToolkit.beep();
			}
		}
	}

	/**************************************************************************
	 * Redirect output and error streams to barricade log file.
	 **************************************************************************/

	public static void redirectOutputs()
	{
		// Built from Initializer.userAppDataDir, so Initializer.initDirectories must have run
		// first; for a data directory D the path is D, the separator, then Barricade.log.
		logFile = new File( Initializer.userAppDataDir + File.separator + PROGRAM_NAME + ".log" );

		// if system property check for redirection
		String noRedirectProperty = System.getProperties().getProperty(PROPERTY_BARRICADE_NOREDIRECT);
		if ( (noRedirectProperty != null) && (noRedirectProperty.equalsIgnoreCase("true")) )
			return;

		try
		{
			// The PrintStream constructor creates the file or truncates an existing one, so each
			// run starts a fresh log; if it fails, the streams stay as they were and the header
			// below goes to the console.
			PrintStream printStream = new PrintStream( logFile );
			// System.err and System.out share this one stream, so errors and normal output appear
			// in the same file in the order they were written.
			System.setErr( printStream );
			System.setOut( printStream );
		}
		catch( FileNotFoundException fnfe )
		{
		}

		// Each log starts with the date plus program and platform details, which travel with a log
		// exported through Ctrl+Shift+E.
		System.out.println("File created at: " + (new Date()) + "\n");
		System.out.println("Program information:");
		System.out.println(getProgramInfoAsString() + "\n");
		System.out.println("Platform information:");
		System.out.println(getPlatformInfoAsString() + "\n");
	}

	/**************************************************************************
	 * Get program info elements as a String object.
	 **************************************************************************/

	private static String getProgramInfoAsString()
	{
		// Each entry starts with a newline and a tab, so the result begins with a line break and
		// prints as an indented list under its heading.
		String res = "";

		Properties props = System.getProperties();
		res += "\n\tProgram version: " + Barricade.PROGRAM_VERSION;
		res += "\n\tRunning directory: " + props.getProperty("user.dir");
		res += "\n\tUser home directory: " + props.getProperty("user.home");

		return res;
	}

	/**************************************************************************
	 * Get platform info elements as a String object.
	 **************************************************************************/

	private static String getPlatformInfoAsString()
	{
		// Values come from standard JVM system properties; a missing one prints as null.
		String res = "";

		Properties props = System.getProperties();
		String javaVersion = props.getProperty("java.version");
		String javaVendor = props.getProperty("java.vendor");
		String javaHome = props.getProperty("java.home");
		String osName = props.getProperty("os.name");
		String osVersion = props.getProperty("os.version");
		String osArch = props.getProperty("os.arch");

		res += "\n\tJava version: " + javaVersion;
		res += "\n\tJava vendor: " + javaVendor;
		res += "\n\tJava home: " + javaHome;
		res += "\n\tOS name: " + osName;
		res += "\n\tOS version: " + osVersion;
		res += "\n\tOS architecture: " + osArch;

		return res;
	}

	/**************************************************************************
	 * Init images and cursors.
	 **************************************************************************/

	private static void initImagesAndCursors( Object observer )
	{
		// init images
		logger.fine("Initializing images and cursors");
		// Fills the static image fields used by menus, panels and the editor; the opened and
		// closed hand images loaded here are the bases from which updateHandImagesAndCursors makes
		// the per-player versions.
		iconImage = Initializer.loadIconImage();
		openedHandImage = Initializer.loadOpenedHandImage();
		closedHandImage = Initializer.loadClosedHandImage();
		pointingHandImage = Initializer.loadPointingHandImage();
		computerImage = Initializer.loadComputerImage();
		computerGreyImage = Initializer.loadComputerGreyImage();
		botLevelBeginnerImage = Initializer.loadBotLevelBeginnerImage();
		botLevelBeginnerGreyImage = Initializer.loadBotLevelBeginnerGreyImage();
		botLevelIntermediateImage = Initializer.loadBotLevelIntermediateImage();
		botLevelIntermediateGreyImage = Initializer.loadBotLevelIntermediateGreyImage();
		botLevelExpertImage = Initializer.loadBotLevelExpertImage();
		botLevelExpertGreyImage = Initializer.loadBotLevelExpertGreyImage();
		humanGreyImage = Initializer.loadHumanGreyImage();
		humanImage = Initializer.loadHumanImage();
		checkedImage = Initializer.loadCheckedImage();
		forbiddenImage = Initializer.loadForbiddenImage();
		serverAdminImage = Initializer.loadServerAdminImage();
		gameAdminImage = Initializer.loadGameAdminImage();
		spectatorImage = Initializer.loadSpectatorImage();
		registeredImage = Initializer.loadRegisteredImage();
		protectedImage = Initializer.loadProtectedImage();
		protectedGreyImage = Initializer.loadProtectedGreyImage();
		notProtectedImage = Initializer.loadNotProtectedImage();
		notProtectedGreyImage = Initializer.loadNotProtectedGreyImage();
		notTeamImage = Initializer.loadNotTeamImage();
		notTeamGreyImage = Initializer.loadNotTeamGreyImage();
		teamImage = Initializer.loadTeamImage();
		teamGreyImage = Initializer.loadTeamGreyImage();
		notOfficialImage = Initializer.loadNotOfficialImage();
		officialImage = Initializer.loadOfficialImage();
		tableCheckedImage = Initializer.loadTableCheckedImage();
		tableCheckedGreyImage = Initializer.loadTableCheckedGreyImage();
		tableForbiddenImage = Initializer.loadTableForbiddenImage();
		tableForbiddenGreyImage = Initializer.loadTableForbiddenGreyImage();
		newImage = Initializer.loadNewImage();
		openImage = Initializer.loadOpenImage();
		reloadImage = Initializer.loadReloadImage();
		saveImage = Initializer.loadSaveImage();
		saveAsImage = Initializer.loadSaveAsImage();
		closeImage = Initializer.loadCloseImage();
		generateImage = Initializer.loadGenerateImage();
		fetchImage = Initializer.loadFetchImage();
		validateImage = Initializer.loadValidateImage();
		renameImage = Initializer.loadRenameImage();
		undoImage = Initializer.loadUndoImage();
		redoImage = Initializer.loadRedoImage();
		cutImage = Initializer.loadCutImage();
		copyImage = Initializer.loadCopyImage();
		pasteImage = Initializer.loadPasteImage();
		deleteImage = Initializer.loadDeleteImage();
		removeColumnImage = Initializer.loadRemoveColumnImage();
		addColumnImage = Initializer.loadAddColumnImage();
		removeRowImage = Initializer.loadRemoveRowImage();
		addRowImage = Initializer.loadAddRowImage();
		removeDiagImage = Initializer.loadRemoveDiagImage();
		addDiagImage = Initializer.loadAddDiagImage();

		// wait for them to be loaded
		logger.finest("Waiting for images to be loaded");
		// The observer is cast to an AWT Component, the frame in the windowed path; only the icon
		// and the two hand images are tracked, and the opened hand's size is later read for the
		// cursor hot spot.
		MediaTracker mediaTracker = new MediaTracker( ( Component )observer );
		mediaTracker.addImage( iconImage, 0 );
		mediaTracker.addImage( openedHandImage, 0 );
		mediaTracker.addImage( closedHandImage, 0 );
		try
		{
			// Waits up to HTTP_NETWORKING_TIMEOUT (5000 ms); a timeout returns normally with
			// images possibly still loading, and only an interruption becomes an
			// IllegalStateException.
			mediaTracker.waitForID( 0, HTTP_NETWORKING_TIMEOUT );
		}
		catch( InterruptedException ie )
		{
			throw( new IllegalStateException("Error: could not prefetch images!") );
		}
	}

	/**************************************************************************
	 * Compute hand images and cursors as they depend on current skin player
	 * colors.
	 **************************************************************************/

	public static void updateHandImagesAndCursors()
	{
		logger.finest("Updating hand images and cursors with current skin info");
		// One opened and one closed image and cursor are built per skin player; for example 4
		// players give four entries in each of the four arrays.
		int playerNumber = currentSkin.getPlayerNumber();
		Image[] resOpenedHandImages = new Image[ playerNumber ];
		Image[] resClosedHandImages = new Image[ playerNumber ];
		Cursor[] resOpenedHandCursors = new Cursor[ playerNumber ];
		Cursor[] resClosedHandCursors = new Cursor[ playerNumber ];
		Color opaqueWhite = new Color( 0xFF, 0xFF, 0xFF, 0xFF );
		// The hot spot is the image center, so a 32 by 32 hand gives (16, 16); getWidth and
		// getHeight return -1 while the size is still unknown, which is why initImagesAndCursors
		// waits for this image first.
		int xCoord = openedHandImage.getWidth(barricade) / 2;
		int yCoord = openedHandImage.getHeight(barricade) / 2;
		Point hotSpot = new Point( xCoord, yCoord );
		MediaTracker mediaTracker = new MediaTracker( barricade );
		for ( int playerIndex = 0; playerIndex < playerNumber; playerIndex++ )
		{
			// if colored hand option is disabled, use base hand image
			Color currentPlayerColor = currentSkin.getPlayerColor( playerIndex );
			// With the option off, every player gets opaque white, and recoloring white to white
			// leaves the base hand image as it is.
			if ( !Barricade.coloredHandOption )
				currentPlayerColor = opaqueWhite;

			// get images, cursors and prefetch them
			resOpenedHandImages[ playerIndex ] = MyImageColorChanger.changeColor( openedHandImage,
					opaqueWhite, currentPlayerColor );
			// Each generated image joins tracker id 0, so the single wait below covers all of
			// them.
			mediaTracker.addImage( resOpenedHandImages[ playerIndex ], 0 );
			resOpenedHandCursors[ playerIndex ] = Toolkit.getDefaultToolkit().createCustomCursor(
					resOpenedHandImages[ playerIndex ], hotSpot, "opened_hand_cursor_" + playerIndex );
			resClosedHandImages[ playerIndex ] = MyImageColorChanger.changeColor( closedHandImage,
					opaqueWhite, currentPlayerColor );
			mediaTracker.addImage( resClosedHandImages[ playerIndex ], 0 );
			resClosedHandCursors[ playerIndex ] = Toolkit.getDefaultToolkit().createCustomCursor(
					resClosedHandImages[ playerIndex ], hotSpot, "closed_hand_cursor_" + playerIndex );
		}

		// wait for them to be loaded
		try
		{
			// An interruption throws IllegalStateException before any static array is replaced,
			// leaving the previous arrays in place.
			mediaTracker.waitForID( 0, HTTP_NETWORKING_TIMEOUT );
		}
		catch( InterruptedException ie )
		{
			throw( new IllegalStateException("Error: could not prefetch images!") );
		}

		// finally assign elements
		coloredOpenedHandImages = resOpenedHandImages;
		// The static arrays are swapped in only after every index is filled and the wait has
		// ended, so readers see either the old arrays or fully built new ones.
		coloredClosedHandImages = resClosedHandImages;
		openedHandCursors = resOpenedHandCursors;
		closedHandCursors = resClosedHandCursors;
	}

	/**************************************************************************
	 * Initialize properties, GUI, and data.
	 **************************************************************************/

	private static void initialize( boolean initializeImages, Object imagesObserver )
	{
		// init platform dependant application directory
		Initializer.initDirectories();

		// redirect outputs to log file
		redirectOutputs();

		// init logging
		initLogging();

		// load properties
		Initializer.initConfigProperties();

		// check product registration
		checkProductRegistration();

		// if user is not registered, reset configuration to meet default user
		// needs
		resetDefaultsIfNotRegistered();

		// load images
		if ( initializeImages )
			initImagesAndCursors( imagesObserver );

		// load locales
		localesInfo = Initializer.initLocalesInfo();

		// load available boards (resource type 0)
		boardFiles = (Map<Long, BoardFile>) Initializer.loadResourceFiles( 0 );
		// Earlier steps run in a required order: directories first because the log path uses
		// Initializer.userAppDataDir, output redirection before logging so the console handler
		// writes into the log, configuration before the registration check, and that check before
		// resetDefaultsIfNotRegistered, which overwrites options for unregistered users. Boards
		// are loaded in both modes, while skins, musics and sounds below need initializeImages.
		logger.finest("Found the following boards information (" + boardFiles.size() + " boards) :\n" + boardFiles);

		// load available skins (resource type 1)
		if ( initializeImages )
		{
			// The unchecked cast relies on resource type 1 yielding a map of SkinFile values, as
			// type 0 yields BoardFile values above.
			skinFiles = (Map<Long, SkinFile>) Initializer.loadResourceFiles( 1 );
			logger.finest("Found the following skins information (" + skinFiles.size() + " skins) :\n" + skinFiles);

			// load default skin
			loadDefaultSkinPlayerColors();
		}

		// load available musics and load sounds only if not in stand alone
		// server mode
		if ( initializeImages )
		{
			// The stand-alone server passes false for initializeImages, so musicsInfo and
			// soundManager stay null there.
			musicsInfo = Initializer.loadMusicsInfo();

			soundManager = Initializer.loadSounds();
		}
	}

	/**************************************************************************
	 * Load the default skin from its skin file.
	 **************************************************************************/

	private static void loadDefaultSkinPlayerColors()
	{
		logger.finest("Loading default skin player colors");
		// Looks up Initializer.STANDARD_SKIN_ID in skinFiles, which must already be loaded; a
		// missing standard skin stops start-up with a RuntimeException.
		SkinFile standardSkinFile = skinFiles.get( Initializer.STANDARD_SKIN_ID );
		if ( standardSkinFile == null )
			throw( new RuntimeException("Null skinf files !!!") );
		SkinFactory.createSkinFromSkinFile( standardSkinFile.getChecksum(), standardSkinFile.getPath() );
	}

	/**************************************************************************
	 * Check product registration and if product is not registered, reset user
	 * data.
	 **************************************************************************/

	public static void checkProductRegistration()
	{
		// JNLP runs skip the key file entirely, so isRegistered keeps its false default.
		if ( jnlp )
		{
			logger.finest("JNLP mode: no registration checking");
			return;
		}

		// load keyfile data
		byte[] licenseKeyData = Initializer.loadUserKeyFileData( null );
		// No key file data means unregistered: the method returns with isRegistered untouched.
		if ( licenseKeyData == null )
		{
			logger.finest("checkProductRegistration: product not registered to user <" + userName + "> and mail <" + userMail + ">");
			return;
		}

		// check registration
		if ( Registration.isRegistered( userName, userMail, licenseKeyData ) )
		{
			logger.finest("checkProductRegistration: Ok, product is registered to user <" + userName + "> and mail <" + userMail + ">");
			// The one place in this class that sets isRegistered to true; a failed check leaves
			// the earlier value as it was.
			isRegistered = true;
		}
		else
		{
			logger.finest("checkProductRegistration: product not registered to user <" + userName + "> and mail <" + userMail + ">");
		}
	}

	/**************************************************************************
	 * If user is not registered, reset registered features settings.
	 **************************************************************************/

	public static void resetDefaultsIfNotRegistered()
	{
		// if user is not registered, resets default settings
		if ( !isRegistered )
		{
			// Each option that differs from its default is overwritten and sets defaultingOccured,
			// which only decides whether the reset is logged.
			boolean defaultingOccured = false;

			// Unregistered users are pinned to this board id whatever the configuration says.
			Long defautInvigoratedBoard = new Long( 2719687523L );
			if ( boardIdOption != defautInvigoratedBoard.longValue() )
			{
				boardIdOption = defautInvigoratedBoard.longValue();
				defaultingOccured = true;
			}

			// The play skin here and the editor skin below are both pinned to the same id.
			Long standardSkin = new Long( 61823810848L );
			if ( skinIdOption != standardSkin.longValue() )
			{
				skinIdOption = standardSkin.longValue();
				defaultingOccured = true;
			}

			Long standardEditorSkin = new Long( 61823810848L );
			if ( editorSkinIdOption != standardEditorSkin.longValue() )
			{
				editorSkinIdOption = standardEditorSkin.longValue();
				defaultingOccured = true;
			}

			// Any track id other than HIP_HOP_MUSIC_SOUND is replaced by it.
			if ( !musicIdOption.equals(HIP_HOP_MUSIC_SOUND) )
			{
				musicIdOption = HIP_HOP_MUSIC_SOUND;
				defaultingOccured = true;
			}

			// Both preview options are forced back to true for unregistered users.
			Boolean defaultBoardPreviewOption = new Boolean(true);
			if ( boardPreviewOption != defaultBoardPreviewOption.booleanValue() )
			{
				boardPreviewOption = defaultBoardPreviewOption;
				defaultingOccured = true;
			}

			Boolean defaultSkinPreviewOption = new Boolean(true);
			if ( skinPreviewOption != defaultSkinPreviewOption.booleanValue() )
			{
				skinPreviewOption = defaultSkinPreviewOption;
				defaultingOccured = true;
			}

			if ( defaultingOccured )
			{
				logger.finest("Resetting protected features config as user is not registered");
			}
		}
	}

	/**************************************************************************
	 * Get this frame State Keeper.
	 **************************************************************************/

	public StateKeeper getStateKeeper()
	{
		return( stateKeeper );
	}

	/**************************************************************************
	 * Set this frame State Keeper.
	 **************************************************************************/

	public void setStateKeeper( StateKeeper stateKeeper )
	{
		this.stateKeeper = stateKeeper;
	}

	/**************************************************************************
	 * Implement EventProvider interface: pack and repaint the frame on each
	 * new state.
	 **************************************************************************/

	public void updateWithNewState( int newState )
	{
		// pack frame with respect to component change
		pack();

		// repaint
		repaint();
	}

	/**************************************************************************
	 * Init game state machine.
	 **************************************************************************/

	public void initStateMachine()
	{
		logger.fine("Initializing state machine");

		// state machine
		stateMachine = new StateMachine();

		// add event listeners
		stateMachine.addEventProvider( menuBar );
		// Each static panel must be non-null here; the constructor calls this after
		// addMyComponents.
		stateMachine.addEventProvider( playBoard );
		stateMachine.addEventProvider( dicePanel );
		stateMachine.addEventProvider( passPanel );
		stateMachine.addEventProvider( playerPanel );
		stateMachine.addEventProvider( stateBar );
		stateMachine.addEventProvider( botPanel );
		// The frame registers itself too, so each new state reaches updateWithNewState, which
		// packs and repaints the frame.
		stateMachine.addEventProvider( this );

		// start state machine with initial state
		stateMachine.startStateMachineWithState( StateMachine.NO_BOARD );
	}

	/**************************************************************************
	 * Forces default board loading.
	 **************************************************************************/

	private void forceDefaultBoardLoading()
	{
		logger.fine("Forcing default board loading");
		// Called from main after construction and before the frame is made visible; it depends on
		// menuBar, created in addMyComponents.
		menuBar.loadDefaultBoard();
	}

	/**************************************************************************
	 * Add program components.
	 **************************************************************************/

	public void addMyComponents()
	{
		// set black background
		getContentPane().setBackground(Color.BLACK);

		// menubar
		menuBar = new MenuBar( this );
		// MenuBar receives the frame, the play board built next receives the menu bar, and
		// setPlayBoard then closes the loop so each holds the other.
		setJMenuBar(menuBar);

		// playBoard
		playBoard = new PlayBoard( menuBar );
		// The layout is a three-column grid: row 0 holds the play board across all columns, row 1
		// holds the pass panel (column 0, west), player panel (column 1, stretched horizontally)
		// and dice panel (column 2, east), and row 2 holds the state bar across all columns.
		GridBagConstraints playBoardConstraints = new GridBagConstraints();
		playBoardConstraints.gridx = 0;
		playBoardConstraints.gridy = 0;
		playBoardConstraints.gridwidth = 3;
		playBoardConstraints.gridheight = 1;
		// With fill NONE the board keeps its preferred size and sits centered in its cell, even
		// though the weights of 1.0 give that cell extra space when the frame is packed.
		playBoardConstraints.fill = GridBagConstraints.NONE;
		playBoardConstraints.ipadx = 0;
		playBoardConstraints.ipady = 0;
		playBoardConstraints.insets = new Insets(0, 0, 0, 0);
		playBoardConstraints.anchor = GridBagConstraints.CENTER;
		playBoardConstraints.weightx = 1.0;
		playBoardConstraints.weighty = 1.0;
		getContentPane().add(playBoard, playBoardConstraints);
		menuBar.setPlayBoard( playBoard );

		// dicePanel
		dicePanel = new DicePanel();
		GridBagConstraints dicePanelConstraints = new GridBagConstraints();
		dicePanelConstraints.gridx = 2;
		dicePanelConstraints.gridy = 1;
		dicePanelConstraints.gridwidth = 1;
		dicePanelConstraints.gridheight = 1;
		dicePanelConstraints.fill = GridBagConstraints.NONE;
		dicePanelConstraints.ipadx = 0;
		dicePanelConstraints.ipady = 0;
		dicePanelConstraints.insets = new Insets(0, 0, 0, 0);
		// Anchored east in column 2 with weightx 0.0, so spare width goes to the player panel
		// instead.
		dicePanelConstraints.anchor = GridBagConstraints.EAST;
		dicePanelConstraints.weightx = 0.0;
		dicePanelConstraints.weighty = 1.0;
		getContentPane().add(dicePanel, dicePanelConstraints);

		// pass panel
		passPanel = new PassPanel();
		GridBagConstraints passPanelConstraints = new GridBagConstraints();
		passPanelConstraints.gridx = 0;
		passPanelConstraints.gridy = 1;
		passPanelConstraints.gridwidth = 1;
		passPanelConstraints.gridheight = 1;
		passPanelConstraints.fill = GridBagConstraints.NONE;
		passPanelConstraints.ipadx = 0;
		passPanelConstraints.ipady = 0;
		passPanelConstraints.insets = new Insets(0, 0, 0, 0);
		// Anchored west in column 0 with no horizontal weight, mirroring the dice panel on the
		// other side.
		passPanelConstraints.anchor = GridBagConstraints.WEST;
		passPanelConstraints.weightx = 0.0;
		passPanelConstraints.weighty = 1.0;
		getContentPane().add(passPanel, passPanelConstraints);

		// player panel
		playerPanel = new PlayerPanel();
		GridBagConstraints playerPanelConstraints = new GridBagConstraints();
		playerPanelConstraints.gridx = 1;
		playerPanelConstraints.gridy = 1;
		playerPanelConstraints.gridwidth = 1;
		playerPanelConstraints.gridheight = 1;
		// HORIZONTAL fill with weightx 1.0 lets the player panel take the width left between the
		// pass and dice panels.
		playerPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		playerPanelConstraints.ipadx = 0;
		playerPanelConstraints.ipady = 0;
		playerPanelConstraints.insets = new Insets(0, 0, 0, 0);
		playerPanelConstraints.anchor = GridBagConstraints.CENTER;
		playerPanelConstraints.weightx = 1.0;
		playerPanelConstraints.weighty = 1.0;
		getContentPane().add(playerPanel, playerPanelConstraints);

		// state bar
		stateBar = new StateBar();
		GridBagConstraints stateBarConstraints = new GridBagConstraints();
		stateBarConstraints.gridx = 0;
		stateBarConstraints.gridy = 2;
		stateBarConstraints.gridwidth = 3;
		stateBarConstraints.gridheight = 1;
		// BOTH fill stretches the state bar over the whole bottom row.
		stateBarConstraints.fill = GridBagConstraints.BOTH;
		stateBarConstraints.ipadx = 0;
		stateBarConstraints.ipady = 0;
		stateBarConstraints.insets = new Insets(0, 0, 0, 0);
		stateBarConstraints.anchor = GridBagConstraints.CENTER;
		stateBarConstraints.weightx = 1.0;
		stateBarConstraints.weighty = 1.0;
		getContentPane().add(stateBar, stateBarConstraints);

		// glass pane
		botPanel = new BotPanel( menuBar, getContentPane(), playBoard, passPanel, dicePanel );
		// The bot panel becomes the glass pane, drawn over the whole content pane; it takes the
		// menu bar and the board, pass and dice panels, so those must be created first.
		setGlassPane( botPanel );

		// close frame on Esc, implementing a listener
		AbstractAction closeAction = new AbstractAction()
		{
			// Esc goes through the same confirmation as the window close button.
			public void actionPerformed(ActionEvent e)
			{
				// quit program
				terminateProgram();
			}
		};
		// Bindings go on the root pane (held in contentPane) with WHEN_IN_FOCUSED_WINDOW, so they
		// fire whichever component in the frame has the focus.
		JComponent contentPane = getRootPane();
		// Each binding maps a key stroke to a string key in the input map and that same key to an
		// action in the action map; the two strings, such as closeWindow, must match.
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0), "closeWindow");
		contentPane.getActionMap().put("closeWindow", closeAction);

		// add shortcut for switching debug mode on/off
		AbstractAction switchDebugModeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// switch debug mode on/off and prints sound event
				Barricade.switchDebugLoggingMode( true );
			}
		};
		// Ctrl+Shift+D toggles debug logging and beeps as feedback, since the output may be
		// redirected to the log file and not visible.
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK
						| KeyEvent.SHIFT_DOWN_MASK), "switchDebugMode");
		contentPane.getActionMap().put("switchDebugMode", switchDebugModeAction);

		// add shortcut for exporting logging file
		AbstractAction exportLogFileAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// export log file
				Barricade.exportLogFile();
			}
		};
		// Ctrl+Shift+E copies the current log file to the user's home directory.
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK
						| KeyEvent.SHIFT_DOWN_MASK), "exportLogFile");
		contentPane.getActionMap().put("exportLogFile", exportLogFileAction);
	}

	/**************************************************************************
	 * Export log file, using local abstract pathname.
	 **************************************************************************/

	private static void exportLogFile()
	{
		String userHome = System.getProperty("user.home");
		// The copy target is the home directory plus Barricade.log, the same file name as the
		// source.
		File exportLogFile = new File( userHome + File.separator + PROGRAM_NAME + ".log" );
		logger.finest("Exporting log file to " + exportLogFile.getAbsolutePath());
		try
		{
			// Any exception, for example when the source log does not exist because
			// barricade.noredirect was set, is logged and ends the method before the beeps, so
			// with logging off the user gets no feedback.
			FileUtils.copyFile( logFile, exportLogFile, true );
		}
		catch( Exception e )
		{
			logger.finest("Could not export log file : " + Misc.throwableToString( e ));
			return;
		}

		// beeps three times
		Toolkit.getDefaultToolkit().beep();
		// Three beeps BEEP_INTERVAL_TIME apart confirm a successful export; an interrupted pause
		// only shortens the gap.
		try
		{
			Thread.sleep(BEEP_INTERVAL_TIME);
		}
		catch( InterruptedException e )
		{
		}
		Toolkit.getDefaultToolkit().beep();
		try
		{
			Thread.sleep(BEEP_INTERVAL_TIME);
		}
		catch( InterruptedException e )
		{
		}
		Toolkit.getDefaultToolkit().beep();
	}

	/**************************************************************************
	 * Handles barricade components initialization.
	 **************************************************************************/

	private void initComponents()
	{
		// frame initializations
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE hands the close button to the listener below, so closing the window
		// always passes through the quit confirmation instead of disposing the frame.
		setResizable(false);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				endProgram(e);
			}

		});

		// set layout
		getContentPane().setLayout(new GridBagLayout());

		// pack frame
		pack();
	}

	/**************************************************************************
	 * Program termination.
	 **************************************************************************/

	private void endProgram(WindowEvent e)
	{
		// The window event is not used; the close button and Esc both end up in terminateProgram.
		terminateProgram();
	}

	/**************************************************************************
	 * Proceed to program termination for confirmation.
	 **************************************************************************/

	public void terminateProgram()
	{
		// warning
		Toolkit.getDefaultToolkit().beep();

		// ask for confirmation, and if yes quit
		int result = JOptionPane.showConfirmDialog(this,
				messages.getString("confirm_dialog_quit"), messages.getString("confirm_dialog_title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only YES quits; NO or closing the dialog returns and leaves the game running.
		if ( result == JOptionPane.YES_OPTION )
		{
			// try to disconnect from a network game properly
			if ( gameClient != null )
			{
				// The network client is disconnected first, then a local server is stopped, both
				// before System.exit ends the process.
				gameClient.disconnect();
			}

			// stop local network server if needed
			if ( gameServer != null )
			{
				gameServer.stop( false );
			}

			System.exit(0);
		}
	}

	/**************************************************************************
	 * Print help and then exit.
	 **************************************************************************/

	private static void printHelp( boolean secret, boolean exitWithError )
	{
		// Never returns: every path ends in System.exit, with status 1 when exitWithError is true
		// and 0 otherwise; command line parsing relies on this to stop at the first bad argument.
		System.out.println("");
		System.out.println("BARRICADE COMMAND LINE OPTIONS");
		System.out.println("##############################");
		System.out.println("");

		System.out.println("  -help:");
		System.out.println("");
		System.out.println("Print this help then exit.");
		System.out.println("");

		System.out.println("  -version:");
		System.out.println("");
		System.out.println("Print version then exit.");
		System.out.println("");

		System.out.println("  -jnlp:");
		System.out.println("");
		System.out.println("Tells this is a JNLP run.");
		System.out.println("");

		System.out.println("  -noSplash:");
		System.out.println("");
		System.out.println("Do not display the splah screen.");
		System.out.println("");

		System.out.println("  -server [-port port] [-accessPassword|accessPasswordFile password|passwordFile] [-adminPassword|adminPasswordFile password|passwordFile] [-jmxPort port] [-name|-nameFile name|nameFile] [-welcomeMessage|-welcomeMessageFile message|messageFile] [-accessGrantedMessage|-accessGrantedMessageFile message|messageFile] [-banFile banFile] [-notPublicServer] [-notLanServer] [-noUpnp] [-maxClients maxNumberOfclients] [-maxGames maxNumberOfclients] [-notificationMailer <fromEmailAddress>:<fromEmailName>:<toEmailAddress>:<smtpServerAddress>:<smtpServerPort>] :");
		System.out.println("");
		System.out.println("Launch a stand alone game server only (no graphic), potentially changing the defaut port (1976), potentially setting an access password (default is no password needed to have access), potentially setting an admin password (default is no password needed to have admin rights), potentially changing the default management service port (6791), potentially changing the default server name, potentially changing the default welcome message, potentially changing the default access granted message, potentially setting a ban file (default is in memory ban file), potentially not declaring the server as public, potentially not declaring the server as a LAN server, potentially not opening and forwarding port through UPNP, potentially changing the maximum number of clients (0 is the default which means no limit), potentially changing the maximum number of games (0 is the default which means no limit) and potentially enabling event notificatons through email");
		System.out.println("");

		System.out.println("  -autoConnect playerName [-host serverAddress] [-port port] [-access accessPassword] [-admin adminPassword] [-noSplash] :");
		System.out.println("");
		System.out.println("Launch the game and connect to a game server, using the defined player name, potentially changing the defaut host (localhost), potentially changing the defaut port (1976), potentially using an access password (default is no password), potentially using an admin password (default is no password), and potentially not displaying the splash screen.");
		System.out.println("");

		System.out.println("  -autoServer playerName [-port port] [-accessPassword|accessPasswordFile password|passwordFile] [-adminPassword|adminPasswordFile password|passwordFile] [-name|-nameFile name|nameFile] [-welcomeMessage|-welcomeMessageFile message|messageFile] [-noSplash] :");
		System.out.println("");
		System.out.println("Launch the game create a game server and connect to it, using the defined player name, potentially changing the defaut port (1976), potentially setting an access password (default is no password needed to have access), potentially setting an admin password (default is no password needed to have admin rights), potentially changing the default server name, potentially changing the default welcome message, and potentially not displaying the splash screen.");
		System.out.println("");

		// The system property section is printed only for the secret first argument.
		if ( secret )
		{
			System.out.println("BARRICADE SYSTEM PROPERTIES");
			System.out.println("###########################");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_DEBUG);
			System.out.println("");
			System.out.println("If true, display debug messages on console.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_NOREDIRECT);
			System.out.println("");
			System.out.println("If true, do not redirect every outputs to " + PROGRAM_NAME + ".log.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_TESTMENU);
			System.out.println("");
			System.out.println("If true, display test menu.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_ONEDIR);
			System.out.println("");
			System.out.println("If true, all in one directory mode is used.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_JDBC);
			System.out.println("");
			System.out.println("Set the jdbc url, if want to use a database (server only)");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_FULLCLIENTSINFORMATION);
			System.out.println("");
			System.out.println("If true, log full clients information (server only)");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST);
			System.out.println("");
			System.out.println("If true, run in network test mode.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN);
			System.out.println("");
			System.out.println("If true, network test is played as game admin, otherwise as game client.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_BOARD);
			System.out.println("");
			System.out.println("Board used for the network test.");
			System.out.println("");

			System.out.println("  - " + PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS);
			System.out.println("");
			System.out.println("Expected number of human players before starting the game.");
			System.out.println("");
		}

		if ( exitWithError )
		{
			System.exit(1);
		}
		else
		{
			System.exit(0);
		}
	}

	/**************************************************************************
	 * Print version then exit.
	 **************************************************************************/

	private static void printVersion()
	{
		System.out.println("");
		System.out.println(" " + PROGRAM_NAME + " version: " + PROGRAM_VERSION);
		System.out.println("");

		// Exits with status 0, so the rest of main never runs.
		System.exit(0);
	}

	/**************************************************************************
	 * Gets help window.
	 **************************************************************************/

	public static void displayHelpWindow()
	{
		// Created on the first request only; later calls just bring the existing frame to front.
		if ( helpFrame == null )
		{
			logger.finest("Displaying help window");
			// The help content location comes from Initializer.getMainHelpUrl for the current
			// locale.
			helpFrame = new HelpFrame( barricade, messages.getString("help_dialog_title"),
					Initializer.getMainHelpUrl( locale ) );
		}

		// focus
		helpFrame.toFront();
	}

	/**************************************************************************
	 * Gets first time window.
	 **************************************************************************/

	public static void displayFirstTimeWindow()
	{
		// Same lazy pattern as the help window; main calls this for first-time unregistered users
		// and on every JNLP run.
		if ( firstTimeDialog == null )
		{
			logger.finest("Displaying first time window");
			firstTimeDialog = new FirstTimeDialog( barricade, messages.getString("first_time_dialog_title"));
		}

		// focus
		firstTimeDialog.toFront();
	}

	/**************************************************************************
	 * Gets version dialog.
	 **************************************************************************/

	public static void displayVersionDialog()
	{
		if ( versionDialog == null )
		{
			logger.finest("Displaying version dialog");
			versionDialog = new VersionDialog( barricade, messages.getString("version_dialog_title"));
		}

		// focus
		versionDialog.toFront();
	}

	/**************************************************************************
	 * Gets graphics dialog.
	 **************************************************************************/

	public void displayGraphicsDialog()
	{
		// resizing is only allowed in state 1
		if ( stateKeeper.getCurrentState() == StateMachine.BOARD_LOADED )
		{
			// Reached only while the state keeper reports BOARD_LOADED; in any other state the
			// user gets a beep and an information box instead of the resize dialog.
			new ResizingDialog( barricade, messages.getString("resizing_dialog_title") );
		}
		else
		{
			// warning
			Toolkit.getDefaultToolkit().beep();

			// information dialog
			JOptionPane.showMessageDialog(this, messages
				.getString("resizing_dialog_not_now_msg"), messages.getString("info_dialog_title"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**************************************************************************
	 * Display board editor.
	 **************************************************************************/

	public static void displayBoardEditor()
	{
		// The tutorial invitation is tied to first creation of the editor, so reopening it later
		// does not repeat the invitation.
		boolean displayTutorialInvitation = false;

		if ( editorFrame == null )
		{
			editorFrame = new EditorFrame();
			// Centered only once, at creation; a reused editor stays wherever the user moved it.
			WindowPosition.centerWindowOnScreen( editorFrame );
			displayTutorialInvitation = true;
		}

		// focus
		logger.finest("Displaying board editor frame");
		editorFrame.setVisible( true );
		editorFrame.requestFocus();
		editorFrame.toFront();
		// The main frame is hidden while the editor is shown; this method does not make it visible
		// again.
		barricade.setVisible( false );

		// propose visiting editor tutorial
		if ( displayTutorialInvitation && displayEditorTutorialInvitationOption )
			new VisitInvitationDialog( editorFrame, 1 );
	}

	/**************************************************************************
	 * Main function that launches barricade.
	 **************************************************************************/

	public static void main(String args[])
	{
		// enable test menu for internal testing?
		Properties props = System.getProperties();
		// System properties are read before parseCommandLine and do not depend on the arguments; a
		// -jnlp argument can still turn one directory mode on later, never off.
		String enableTestMenuProp = props.getProperty(PROPERTY_BARRICADE_TESTMENU);
		if ( (enableTestMenuProp != null) && (enableTestMenuProp.equalsIgnoreCase("true")) )
			enableTestMenu = true;

		// enable network test run?
		String networkTestProp = props.getProperty(PROPERTY_BARRICADE_NETWORKTEST);
		if ( (networkTestProp != null) && (networkTestProp.equalsIgnoreCase("true")) )
			networkTest = true;
		String networkTestGameAdminProp = props.getProperty(PROPERTY_BARRICADE_NETWORKTEST_GAMEADMIN);
		if ( (networkTestGameAdminProp != null) && (networkTestGameAdminProp.equalsIgnoreCase("true")) )
			networkTestGameAdmin = true;
		String networkTestBoardProp = props.getProperty(PROPERTY_BARRICADE_NETWORKTEST_BOARD);
		// Empty values are ignored; non-empty ones go through new Long or new Integer, which throw
		// NumberFormatException out of main for non-numeric text.
		if ( (networkTestBoardProp != null) && (networkTestBoardProp.length() > 0) )
			networkTestBoard = (new Long( networkTestBoardProp )).longValue();
		String networkTestHumanPlayersProp = props.getProperty(PROPERTY_BARRICADE_NETWORKTEST_HUMANPLAYERS);
		if ( (networkTestHumanPlayersProp != null) && (networkTestHumanPlayersProp.length() > 0) )
			networkTestHumanPlayers = (new Integer( networkTestHumanPlayersProp )).intValue();

		// use one directory?
		String oneDirectoryProp = props.getProperty(PROPERTY_BARRICADE_ONEDIR);
		if ( (oneDirectoryProp != null) && (oneDirectoryProp.equalsIgnoreCase("true")) )
			useOneDirectory = true;

		// parse command line
		parseCommandLine( args );

		// stand alone server mode?
		if ( standAloneServer )
		{
			// start stand alone server
			if ( !startStandAloneServer() )
				System.exit( 1 );

			// finished
			return;
		}

		// proceed to normal game mode
		setLookAndFeel();
		// Tooltips stay visible for 10000 ms, i.e. 10 seconds, before disappearing.
		ToolTipManager.sharedInstance().setDismissDelay(10000);

		// create barricade frame and icon image
		barricade = new Barricade();
		// The splash appears after the frame is built and before it is made visible; -noSplash
		// skips it.
		if ( !noSplashScreen )
			new SplashScreen( barricade, Initializer.loadSplashImage(), 2, true );

		// force default board loading
		barricade.forceDefaultBoardLoading();

		// center frame then display it
		WindowPosition.centerWindowOnScreen( barricade );
		// iconImage was loaded and waited on during initialize, so it can be set on the frame
		// here.
		barricade.setIconImage( iconImage );
		barricade.setVisible( true );
		barricade.toFront();

		// display first time window if needed
		boolean displayFirstTimePanel = firstTime && !Barricade.isRegistered;
		// The first time window opens for a first-time unregistered user, and on every JNLP run
		// regardless of those values.
		if ( displayFirstTimePanel || jnlp )
			displayFirstTimeWindow();

		// check for program new version availability in background
		if ( !jnlp )
			UpdateSystem.checkForProgramNewVersionAvailabilityBackground( false );

		// if first time for unregistered user: try to detect any former program
		// install
		if ( displayFirstTimePanel && !useOneDirectory && !jnlp )
		{
			// Importing from an older install is tried only on the first run of an unregistered
			// user, outside JNLP and with one directory mode off; license, saved games and custom
			// boards are fetched in that order.
			logger.finest("First time launch : trying to detect and reuse an already installed license file");
			try
			{
				UpdateSystem.detectAndFetchOlderProgramVersionLicense( false );
				logger.finest("Trying to detect and import previous saved games");
				UpdateSystem.detectAndFetchOlderProgramVersionSavedGames();
				logger.finest("Trying to detect and import previous custom boards games");
				UpdateSystem.detectAndFetchOlderProgramVersionCustomBoards();
			}
			catch( Throwable t )
			{
				// Any Throwable from the imports is caught and logged, so a failed import does not
				// stop start-up.
				logger.finest("Unexpected error during detect and fetch old version process :\n" + Misc.throwableToString( t ));
			}
		}

		// send run statistics
		StatisticsSystem.sendRunStatistics( PROGRAM_RUN_STATISTICS_URL, Locale.getDefault(), PROGRAM_VERSION, isRegistered,
				 				userName, userMail );

		// auto connection to server if setup accordingly
		if ( Barricade.autoConnect )
			Barricade.autoConnectToServer();

		// auto server creation and connection to it if setup accordingly
		if ( Barricade.autoServer )
			Barricade.autoCreateServerAndConnectToIt();

		// end main
		logger.finest("End of main thread");
	}

	/**************************************************************************
	 * Parses command line
	 **************************************************************************/

	private static void parseCommandLine( String[] args )
	{
		// No arguments keep every default: a normal windowed game with the splash screen.
		if ( args == null || args.length <= 0 )
			return;

		// Only the first argument chooses the mode; help, secret and version exit at once, while
		// -jnlp or -noSplash as first argument sets its flag and the remaining arguments are
		// ignored.
		String firstArgument = args[ 0 ];

		// -help or -h: prints help then exit
		if ( firstArgument.equalsIgnoreCase("help") || firstArgument.equalsIgnoreCase("-help")
				|| firstArgument.equalsIgnoreCase("-h") || firstArgument.equalsIgnoreCase("--h")
				|| firstArgument.equalsIgnoreCase("?") || firstArgument.equalsIgnoreCase("/?") )
			printHelp( false, false );
		// The secret variant prints the system property section too and exits with status 1.
		if ( firstArgument.equalsIgnoreCase("secret") || firstArgument.equalsIgnoreCase("-secret") )
			printHelp( true, true );
		if ( firstArgument.equalsIgnoreCase("version") || firstArgument.equalsIgnoreCase("-version")
				|| firstArgument.equalsIgnoreCase("-v") || firstArgument.equalsIgnoreCase("--v") )
			printVersion();

		// -jnlp
		if ( firstArgument.equalsIgnoreCase("jnlp") || firstArgument.equalsIgnoreCase("-jnlp") )
		{
			jnlp = true;
			useOneDirectory = true;
		}

		// -noSplash
		if ( firstArgument.equalsIgnoreCase("noSplash") || firstArgument.equalsIgnoreCase("-noSplash") )
		{
			noSplashScreen = true;
		}

		// -server [-port port] [-accessPassword password] [-adminPassword password] [-jmxPort jmxPort]
		// [-name name] [-welcomeMessage message] [-banFile banFile] [-accessGrantedMessage message]
		// [-notPublicServer] [-notLanServer] [-noUpnp] [-maxClients maxNumberOfclients]
		// [-maxGames maxNumberOfclients] [-notificationMailer <fromEmailAddress>:<fromEmailName>:<toEmailAddress>:<smtpServerAddress>:<smtpServerPort>] :
		if ( firstArgument.equalsIgnoreCase("server") || firstArgument.equalsIgnoreCase("-server") )
		{
			// Server options are read in sequence: an option taking a value advances crtArgIndex
			// past it, so "-server -port 2000 -noUpnp" sets the port to 2000 and turns UPnP off; a
			// missing value or unknown option prints help and exits with status 1.
			standAloneServer = true;

			int arglen = args.length;
			if ( arglen > 1 )
			{
				for ( int crtArgIndex = 1; crtArgIndex < arglen; crtArgIndex++ )
				{
					String crtArg = args[ crtArgIndex ];

					// -port
					if ( crtArg.equalsIgnoreCase("port") || crtArg.equalsIgnoreCase("-port")
							|| crtArg.equalsIgnoreCase("-p") || crtArg.equalsIgnoreCase("--p") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							try
							{
								standAloneServerPort = (new Integer( args[ crtArgIndex ] )).intValue();
							}
							catch( Exception e )
							{
								printHelp( false, true );
							}
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -jmxPort
					else if ( crtArg.equalsIgnoreCase("jmxPort") || crtArg.equalsIgnoreCase("-jmxPort") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							try
							{
								standAloneServerJmxPort = (new Integer( args[ crtArgIndex ] )).intValue();
							}
							catch( Exception e )
							{
								printHelp( false, true );
							}
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -adminPassword
					else if ( crtArg.equalsIgnoreCase("adminPassword") || crtArg.equalsIgnoreCase("-adminPassword") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							// An inline value and its file counterpart exclude each other:
							// whichever of the pair comes second finds the other already set and
							// exits through help; the same check guards the access password, name,
							// welcome message and access granted message.
							if (standAloneServerAdminPasswordFile != null)
								printHelp( false, true );
							standAloneServerAdminPassword = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -accessPassword
					else if ( crtArg.equalsIgnoreCase("accessPassword") || crtArg.equalsIgnoreCase("-accessPassword") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerAccessPasswordFile != null)
								printHelp( false, true );
							standAloneServerAccessPassword = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -name
					else if ( crtArg.equalsIgnoreCase("name") || crtArg.equalsIgnoreCase("-name"))
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerNameFile != null)
								printHelp( false, true );
							standAloneServerName = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -welcomeMessage
					else if ( crtArg.equalsIgnoreCase("welcomeMessage") || crtArg.equalsIgnoreCase("-welcomeMessage") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerWelcomeMessageFile != null)
								printHelp( false, true );
							standAloneServerWelcomeMessage = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -accessGrantedMessage
					else if ( crtArg.equalsIgnoreCase("accessGrantedMessage") || crtArg.equalsIgnoreCase("-accessGrantedMessage") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerAccessGrantedMessageFile != null)
								printHelp( false, true );
							standAloneServerAccessGrantedMessage = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -nameFile
					else if ( crtArg.equalsIgnoreCase("nameFile") || crtArg.equalsIgnoreCase("-nameFile"))
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerName != null)
								printHelp( false, true );
							standAloneServerNameFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -welcomeMessageFile
					else if ( crtArg.equalsIgnoreCase("welcomeMessageFile") || crtArg.equalsIgnoreCase("-welcomeMessageFile") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerWelcomeMessage != null)
								printHelp( false, true );
							standAloneServerWelcomeMessageFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -accessGrantedMessageFile
					else if ( crtArg.equalsIgnoreCase("accessGrantedMessageFile") || crtArg.equalsIgnoreCase("-accessGrantedMessageFile") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerAccessGrantedMessage != null)
								printHelp( false, true );
							standAloneServerAccessGrantedMessageFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -banFile
					else if ( crtArg.equalsIgnoreCase("banFile") || crtArg.equalsIgnoreCase("-banFile") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							// The ban file has no inline counterpart, so no exclusivity check
							// applies; repeating it keeps the last value.
							standAloneServerBanFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -notPublicServer
					else if ( crtArg.equalsIgnoreCase("notPublicServer") || crtArg.equalsIgnoreCase("-notPublicServer") )
					{
						// Flag options take no value, so crtArgIndex is not advanced past this
						// argument.
						standAloneServerIsPublic = false;
					}

					// -notLanServer
					else if ( crtArg.equalsIgnoreCase("notLanServer") || crtArg.equalsIgnoreCase("-notLanServer") )
					{
						standAloneServerIsLan = false;
					}

					// -noUpnp
					else if ( crtArg.equalsIgnoreCase("noUpnp") || crtArg.equalsIgnoreCase("-noUpnp") )
					{
						standAloneServerUsesUpnp = false;
					}

					// -adminPasswordFile
					else if ( crtArg.equalsIgnoreCase("adminPasswordFile") || crtArg.equalsIgnoreCase("-adminPasswordFile") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerAdminPassword != null)
								printHelp( false, true );
							standAloneServerAdminPasswordFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -accessPasswordFile
					else if ( crtArg.equalsIgnoreCase("accessPasswordFile") || crtArg.equalsIgnoreCase("-accessPasswordFile") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							if (standAloneServerAccessPassword != null)
								printHelp( false, true );
							standAloneServerAccessPasswordFile = args[ crtArgIndex ];
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -maxClients
					else if ( crtArg.equalsIgnoreCase("maxClients") || crtArg.equalsIgnoreCase("-maxClients") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							try
							{
								standAloneServerMaxClients = (new Integer( args[ crtArgIndex ] )).intValue();
							}
							catch( Exception e )
							{
								printHelp( false, true );
							}
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -maxGames
					else if ( crtArg.equalsIgnoreCase("maxGames") || crtArg.equalsIgnoreCase("-maxGames") )
					{
						if ( (++crtArgIndex) < arglen )
						{
							try
							{
								standAloneServerMaxGames = (new Integer( args[ crtArgIndex ] )).intValue();
							}
							catch( Exception e )
							{
								printHelp( false, true );
							}
						}
						else
						{
							printHelp( false, true );
						}
					}

					// -notificationMailer <fromEmailAddress>:<fromEmailName>:<toEmailAddress>:<smtpServerAddress>:<smtpServerPort> 
					else if ( crtArg.equalsIgnoreCase("notificationMailer") || crtArg.equalsIgnoreCase("-notificationMailer") )
					{
						// Here the index is advanced and the mailer flag set before the value is
						// checked; with no value following, help still exits with status 1.
						crtArgIndex++;
						enabledNotificationMailer = true;

						if ( crtArgIndex < arglen )
						{
							try
							{
								// Any exception from the parser, such as a wrong field count or a
								// non-numeric port, ends in help and exit.
								parseNotificationMailerParameters( args[crtArgIndex] );
							}
							catch( Exception e )
							{
								printHelp( false, true );
							}
						}
						else
						{
							printHelp( false, true );
						}
					}

					// unknown argument
					else
					{
						printHelp( false, true );
					}
				}
			}
		}

		// -autoConnect playerName [-host host] [-port port] [-access accessPassword] [-admin adminPassword] [-noSplash] :
		else if ( firstArgument.equalsIgnoreCase("autoConnect") || firstArgument.equalsIgnoreCase("-autoConnect") )
		{
			autoConnect = true;

			int arglen = args.length;
			if ( arglen > 1 )
			{
				// The player name must directly follow -autoConnect and options start at index 2,
				// so "-autoConnect p1 -host h -port 2000" connects as p1 to h on port 2000.
				autoConnectPlayerName = args[ 1 ];

				if ( arglen > 2 )
				{
					for ( int crtArgIndex = 2; crtArgIndex < arglen; crtArgIndex++ )
					{
						String crtArg = args[ crtArgIndex ];

						// -host
						if ( crtArg.equalsIgnoreCase("host") || crtArg.equalsIgnoreCase("-host") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								autoConnectAddress = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -port
						else if ( crtArg.equalsIgnoreCase("port") || crtArg.equalsIgnoreCase("-port")
								|| crtArg.equalsIgnoreCase("-p") || crtArg.equalsIgnoreCase("--p") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								try
								{
									autoConnectPort = (new Integer( args[ crtArgIndex ] )).intValue();
								}
								catch( Exception e )
								{
									printHelp( false, true );
								}
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -admin
						else if ( crtArg.equalsIgnoreCase("admin") || crtArg.equalsIgnoreCase("-admin"))
						{
							if ( (++crtArgIndex) < arglen )
							{
								autoConnectAdminPassword = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -access
						else if ( crtArg.equalsIgnoreCase("access") || crtArg.equalsIgnoreCase("-access") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								autoConnectAccessPassword = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -noSplash
						else if ( crtArg.equalsIgnoreCase("noSplash") || crtArg.equalsIgnoreCase("-noSplash") )
						{
							// -noSplash is accepted here as well because the first argument is
							// already taken by -autoConnect.
							noSplashScreen = true;
						}

						// unknown argument
						else
						{
							printHelp( false, true );
						}
					}
				}
			}
			else
			{
				// Without a player name the command is rejected with help and exit status 1.
				printHelp( false, true );
			}
		}

		// -autoServer playerName [-port port] [-accessPassword|accessPasswordFile password|passwordFile]
		// [-adminPassword|adminPasswordFile password|passwordFile] [-name|-nameFile name|nameFile]
		// [-welcomeMessage|-welcomeMessageFile message|messageFile] [-noSplash] :
		else if ( firstArgument.equalsIgnoreCase("autoServer") || firstArgument.equalsIgnoreCase("-autoServer") )
		{
			autoServer = true;

			int arglen = args.length;
			if ( arglen > 1 )
			{
				// Same layout as -autoConnect: args[1] is the player name and options start at
				// index 2; there is no host option because autoCreateServerAndConnectToIt connects
				// through localhost.
				autoServerPlayerName = args[ 1 ];

				if ( arglen > 2 )
				{
					for ( int crtArgIndex = 2; crtArgIndex < arglen; crtArgIndex++ )
					{
						String crtArg = args[ crtArgIndex ];

						// -port
						if ( crtArg.equalsIgnoreCase("port") || crtArg.equalsIgnoreCase("-port")
								|| crtArg.equalsIgnoreCase("-p") || crtArg.equalsIgnoreCase("--p") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								try
								{
									autoServerPort = (new Integer( args[ crtArgIndex ] )).intValue();
								}
								catch( Exception e )
								{
									printHelp( false, true );
								}
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -adminPassword
						else if ( crtArg.equalsIgnoreCase("adminPassword") || crtArg.equalsIgnoreCase("-adminPassword") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								// Same inline versus file exclusivity as the stand-alone server
								// options.
								if (autoServerAdminPasswordFile != null)
									printHelp( false, true );
								autoServerAdminPassword = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -accessPassword
						else if ( crtArg.equalsIgnoreCase("accessPassword") || crtArg.equalsIgnoreCase("-accessPassword") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerAccessPasswordFile != null)
									printHelp( false, true );
								autoServerAccessPassword = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -name
						else if ( crtArg.equalsIgnoreCase("name") || crtArg.equalsIgnoreCase("-name"))
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerNameFile != null)
									printHelp( false, true );
								autoServerName = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -welcomeMessage
						else if ( crtArg.equalsIgnoreCase("welcomeMessage") || crtArg.equalsIgnoreCase("-welcomeMessage") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerWelcomeMessageFile != null)
									printHelp( false, true );
								autoServerWelcomeMessage = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -nameFile
						else if ( crtArg.equalsIgnoreCase("nameFile") || crtArg.equalsIgnoreCase("-nameFile"))
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerName != null)
									printHelp( false, true );
								autoServerNameFile = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -welcomeMessageFile
						else if ( crtArg.equalsIgnoreCase("welcomeMessageFile") || crtArg.equalsIgnoreCase("-welcomeMessageFile") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerWelcomeMessage != null)
									printHelp( false, true );
								autoServerWelcomeMessageFile = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -noSplash
						else if ( crtArg.equalsIgnoreCase("noSplash") || crtArg.equalsIgnoreCase("-noSplash") )
						{
							noSplashScreen = true;
						}

						// -adminPasswordFile
						else if ( crtArg.equalsIgnoreCase("adminPasswordFile") || crtArg.equalsIgnoreCase("-adminPasswordFile") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerAdminPassword != null)
									printHelp( false, true );
								autoServerAdminPasswordFile = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// -accessPasswordFile
						else if ( crtArg.equalsIgnoreCase("accessPasswordFile") || crtArg.equalsIgnoreCase("-accessPasswordFile") )
						{
							if ( (++crtArgIndex) < arglen )
							{
								if (autoServerAccessPassword != null)
									printHelp( false, true );
								autoServerAccessPasswordFile = args[ crtArgIndex ];
							}
							else
							{
								printHelp( false, true );
							}
						}

						// unknown argument
						else
						{
							printHelp( false, true );
						}
					}
				}
			}
			else
			{
				printHelp( false, true );
			}
		}
	}

	/**************************************************************************
	 * Parses a notificationMailerParameters, a string formatted as this:
	 * <fromEmailAddress>:<fromEmailName>:<toEmailAddress>:<smtpServerAddress>:<smtpServerPort>
	 **************************************************************************/

	private static void parseNotificationMailerParameters( String notificationMailerParameters ) throws Exception
	{
		// Throws on null and on any token count other than 5; the caller turns every exception
		// into help and exit.
		if ( notificationMailerParameters == null )
			throw new Exception("Null notificationMailerParameters");

		// Consecutive colons count as one delimiter, so empty fields are dropped before counting:
		// "from:name:to:host:25" gives five tokens, while "from::to:host:25" gives four and is
		// rejected.
		StringTokenizer tokens = new StringTokenizer( notificationMailerParameters, ":" );
		if ( tokens.countTokens() != 5 )
			throw new Exception("notificationMailerParameters must include 5 aguments exactly");

		// crtIndex is pre-incremented in the switch, so the first token matches case 1 and the
		// fifth case 5; after the count check the default branch is not reached.
		int crtIndex = 0;
		while( tokens.hasMoreElements() )
		{
			String crtToken = tokens.nextToken();

			switch( ++crtIndex )
			{
				case 1 :
				{
					standAloneServerNotifMailerFromEmailAddress = crtToken;
				}
				break;
				case 2 :
				{
					standAloneServerNotifMailerFromEmailName = crtToken;
				}
				break;
				case 3 :
				{
					standAloneServerNotifMailerToEmailAddress = crtToken;
				}
				break;
				case 4 :
				{
					standAloneServerNotifMailerSmtpServerAddress = crtToken;
				}
				break;
				case 5 :
				{
					// The port must parse as an integer, otherwise NumberFormatException reaches
					// the caller while fields 1 to 4 stay assigned.
					standAloneServerNotifMailerSmtpServerPort = (new Integer( crtToken )).intValue();
				}
				break;
				default :
				{
					// do nothing
				}
				break;
			}
		}
	}

	/**************************************************************************
	 * Starts stand alone server.
	 **************************************************************************/

	private static boolean startStandAloneServer()
	{
		// initialize barricade data (skins and boards information loaded but not images)
		initialize( false, null );

		// jdbc stats
		Properties systemProperties = System.getProperties();
		// These server-only system properties are read after initialize, so their log lines appear
		// only when debug logging was enabled at start.
		String jdbcUrlProperty = systemProperties.getProperty(PROPERTY_BARRICADE_JDBC);
		if ( (jdbcUrlProperty != null) && (jdbcUrlProperty.length() > 0) )
		{
			// enable jdbc stats
			maintainJdbcStats = true;
			jdbcUrl = jdbcUrlProperty;
			logger.finest("JDBC usage requested with : " + jdbcUrl);
		}

		// full clients information
		String fullClientsInformationProperty = systemProperties.getProperty(PROPERTY_BARRICADE_FULLCLIENTSINFORMATION);
		if ( (fullClientsInformationProperty != null) && (fullClientsInformationProperty.equalsIgnoreCase("true")) )
		{
			fullClientsInformation = true;
			logger.finest("Full clients information activated");
		}

		// get name file content
		if ( standAloneServerNameFile != null )
		{
			logger.finest("Using server name file : " + standAloneServerNameFile);
			try
			{
				// File contents replace the fields directly; parseCommandLine already made sure
				// the matching inline option was not also given. An unreadable file ends the
				// process with status 1 instead of returning false.
				standAloneServerName = FileUtils.readFileAsString( standAloneServerNameFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read server name file : " + standAloneServerNameFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get welcome message file content
		if ( standAloneServerWelcomeMessageFile != null )
		{
			logger.finest("Using welcome message file : " + standAloneServerWelcomeMessageFile);
			try
			{
				standAloneServerWelcomeMessage = FileUtils.readFileAsString( standAloneServerWelcomeMessageFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read welcome message file : " + standAloneServerWelcomeMessageFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get access granted message file content
		if ( standAloneServerAccessGrantedMessageFile != null )
		{
			logger.finest("Using access granted message file : " + standAloneServerAccessGrantedMessageFile);
			try
			{
				standAloneServerAccessGrantedMessage = FileUtils.readFileAsString( standAloneServerAccessGrantedMessageFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read access granted message file : " + standAloneServerAccessGrantedMessageFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get admin password file content
		if ( standAloneServerAdminPasswordFile != null )
		{
			logger.finest("Using admin password file : " + standAloneServerAdminPasswordFile);
			try
			{
				standAloneServerAdminPassword = FileUtils.readFileAsString( standAloneServerAdminPasswordFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read admin password file : " + standAloneServerAdminPasswordFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get access password file content
		if ( standAloneServerAccessPasswordFile != null )
		{
			logger.finest("Using access password file : " + standAloneServerAccessPasswordFile);
			try
			{
				standAloneServerAccessPassword = FileUtils.readFileAsString( standAloneServerAccessPasswordFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read access password file : " + standAloneServerAccessPasswordFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// create game server
		System.out.println("Starting stand alone game server...");
		// Passes true as the second argument where autoCreateServerAndConnectToIt passes false,
		// and forwards the parsed flags, port, passwords, messages, ban file and limits.
		GameServer gameServer =
			new GameServer( logger,
							true,
							standAloneServerIsPublic,
							standAloneServerIsLan,
							standAloneServerUsesUpnp,
							standAloneServerPort,
							PROGRAM_VERSION,
							Barricade.isRegistered,
							standAloneServerAccessPassword,
							standAloneServerAdminPassword,
							standAloneServerName,
							standAloneServerWelcomeMessage,
							standAloneServerBanFile,
							standAloneServerAccessGrantedMessage,
							standAloneServerMaxClients,
							standAloneServerMaxGames );

		// start game server
		try
		{
			// BindException is caught before the general Exception because it is a subclass, and
			// Java rejects the reverse order as unreachable; either failure returns false, making
			// main exit with status 1.
			gameServer.start();
		}
		catch( BindException be )
		{
			System.out.println("Could not start server : port number already in use or forbidden : " + standAloneServerPort + " !");
			return( false );
		}
		catch( Exception e )
		{
			System.out.println("Could not start server ! (" + e.getMessage() + ")");
			return( false );
		}

		// print data about server
		System.out.println("==> Game server listening on port " + standAloneServerPort);
		boolean accessPasswordNeeded = false;
		// An empty password counts as not needed, the same as null.
		if ( (standAloneServerAccessPassword != null) && (standAloneServerAccessPassword.length() > 0) )
			accessPasswordNeeded = true;
		System.out.println("==> Game server access password needed : " + accessPasswordNeeded);
		boolean adminPasswordNeeded = false;
		if ( (standAloneServerAdminPassword != null) && (standAloneServerAdminPassword.length() > 0) )
			adminPasswordNeeded = true;
		System.out.println("==> Game server admin password needed : " + adminPasswordNeeded);
		System.out.println("==> Game server using ban manager : " + (standAloneServerBanFile == null ? "in memory" : "file " + standAloneServerBanFile));
		System.out.println("==> Game server public declaration : " + gameServer.isPublicServer());
		System.out.println("==> Game server port opening and forwarding through UPNP : " + gameServer.isUseUpnp());
		System.out.println("==> Game server LAN directory : " + gameServer.isLanServer());
		int maxNumberOfClients = gameServer.getMaxNumberOfClients();
		// Limits are read back from the server, so the printed values are the ones the server
		// holds; 0 or less prints as no limit.
		System.out.println("==> Game server maximum number of clients : " + (maxNumberOfClients > 0 ? maxNumberOfClients : "no limit"));
		int maxNumberOfGames = gameServer.getMaxNumberOfGames();
		System.out.println("==> Game server maximum number of games : " + (maxNumberOfGames > 0 ? maxNumberOfGames : "no limit"));
		System.out.println("==> Game server name : <" + gameServer.getName() + ">");
		System.out.println("==> Game server welcome message : <" + gameServer.getWelcomeMessage() + ">");
		System.out.println("==> Game server access granted message : <" + gameServer.getAccessGrantedMessage() + ">");

		// start MBean server
		String mbeanServerUrl = null;
		try
		{
			// The management service starts only after the game server is up; a failure here
			// returns false, so main exits with status 1.
			mbeanServerUrl = gameServer.startMBeanServer( standAloneServerJmxPort, enabledNotificationMailer );
		}
		catch( BindException be )
		{
			System.out.println("Could not start management service : port number already in use or forbidden : " + standAloneServerJmxPort + " !");
			return( false );
		}
		catch( Exception e )
		{
			System.out.println("Could not start management service ! (" + e.getMessage() + ")");
			return( false );
		}
		System.out.println("==> Game server management service listening on port " + standAloneServerJmxPort + ", at URL: " + mbeanServerUrl);
		System.out.println("==> Game server management service notification mailer enabled : " + enabledNotificationMailer);

		// full clients information activation
		if ( fullClientsInformation )
			System.out.println("==> Game server full clients information is activated");

		// jdbc connection test
		if ( maintainJdbcStats )
			System.out.println("==> Game server JDBC connection established : " + gameServer.isJdbcStatsManagerEnabled());

		// add shutdown hook to shutdown the game server properly upon termination
		StandAloneServerShutdownHook standAloneServerShutdownHook = new StandAloneServerShutdownHook( gameServer );
		// Registered only after both services started; the JVM runs it on normal exit or on a
		// termination signal such as Ctrl+C.
		Runtime.getRuntime().addShutdownHook( standAloneServerShutdownHook );
		logger.finest("Registered stand alone server shutdown hook");

		// ok
		return( true );
	}

	/**************************************************************************
	 * Shutdown hook for stand alone server.
	 **************************************************************************/

	private static class StandAloneServerShutdownHook extends Thread
	{
		/**
		 * The server this hook shuts down, supplied when the hook is created in
		 * startStandAloneServer.
		 */
		private GameServer gameServer = null;

		public StandAloneServerShutdownHook( final GameServer gameServer )
		{
			this.gameServer = gameServer;
		}

		/**
		 * Runs on the thread the JVM starts at shutdown and calls shutdown(false) on the server.
		 */
		public void run()
		{
			logger.fine("Stand alone server shutdown hook engaged, shutting down server properly...");
			gameServer.shutdown( false );
		}
	}

	/**************************************************************************
	 * Set application look and feel to the system one.
	 **************************************************************************/

	public static void setLookAndFeel()
	{
		try
		{
			// Any failure is ignored and Swing keeps its default look and feel; main calls this
			// before building any component, so all of them pick it up.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch( Exception e )
		{
		}
	}

	/**************************************************************************
	 * Automatically connect to a network game server.
	 **************************************************************************/

	private static void autoConnectToServer()
	{
		// Passwords are logged as *** or null, so the log shows only whether they were given.
		logger.finest("Automatically connecting to server: playerName=" + autoConnectPlayerName + ", host=" + autoConnectAddress
				+ ", port=" + autoConnectPort + ", accessPassword=" + (autoConnectAccessPassword == null ? null : "***")
				+ ", adminPassword=" + (autoConnectAdminPassword == null ? null : "***"));
		// NetworkGame.connectToServer receives null as its first argument, then the parsed player
		// name, host, port and passwords.
		NetworkGame.connectToServer( null, autoConnectPlayerName, autoConnectAddress, autoConnectPort, autoConnectAccessPassword, autoConnectAdminPassword );

		// if network test mode is enabled, use settings
		if ( Barricade.networkTest )
		{
			// turn off music and sounds
			Barricade.musicOption = false;
			// Network test mode silences music and sound effects, then shrinks the board: a zoom
			// factor is computed from getOriginalXCellSize and the value 20, the skin images are
			// resized to it, and the board is reloaded.
			Barricade.soundEffectsOption = false;

			// update zoom factor and modify playboard skin
			Barricade.zoomFactorOption = ResizingDialog.zoomFactorFromSize( Barricade.currentSkin.getOriginalXCellSize(), 20 );
			Barricade.currentSkin.resizeAllImages( Barricade.zoomFactorOption );
			Barricade.menuBar.reloadBoardForResizing();

			// start network test
			if ( Barricade.networkTestGameAdmin )
			{
				// The game admin flag picks which side of the network test this instance runs.
				NetworkTest.startGameAdminManager();
			}
			else
			{
				NetworkTest.startGameClientManager();
			}
		}
	}

	/**************************************************************************
	 * Automatically create a local game server and connect to it.
	 **************************************************************************/

	private static void autoCreateServerAndConnectToIt()
	{
		// get name file content
		if ( autoServerNameFile != null )
		{
			logger.finest("Using server name file : " + autoServerNameFile);
			try
			{
				// Same file-to-field replacement as in the stand-alone server; a read failure
				// prints a message and exits with status 1.
				autoServerName = FileUtils.readFileAsString( autoServerNameFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read server name file : " + autoServerNameFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get welcome message file content
		if ( autoServerWelcomeMessageFile != null )
		{
			logger.finest("Using welcome message file : " + autoServerWelcomeMessageFile);
			try
			{
				autoServerWelcomeMessage = FileUtils.readFileAsString( autoServerWelcomeMessageFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read welcome message file : " + autoServerWelcomeMessageFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get admin password file content
		if ( autoServerAdminPasswordFile != null )
		{
			logger.finest("Using admin password file : " + autoServerAdminPasswordFile);
			try
			{
				autoServerAdminPassword = FileUtils.readFileAsString( autoServerAdminPasswordFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read admin password file : " + autoServerAdminPasswordFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get access password file content
		if ( autoServerAccessPasswordFile != null )
		{
			logger.finest("Using access password file : " + autoServerAccessPasswordFile);
			try
			{
				autoServerAccessPassword = FileUtils.readFileAsString( autoServerAccessPasswordFile, null );
			}
			catch( Exception e )
			{
				System.out.println("Could not read access password file : " + autoServerAccessPasswordFile + " : " + Misc.throwableToString( e ));
				System.exit( 1 );
			}
		}

		// get server parameters
		logger.finest("Automatically creating local server and connecting to it: playerName=" + autoServerPlayerName
			+ ", port=" + autoServerPort + ", accessPassword=" + (autoServerAccessPassword == null ? null : "***")
			+ ", adminPassword=" + (autoServerAdminPassword == null ? null : "***") + ", autoServerName=" + autoServerName
			+ ", autoServerWelcomeMessage=" + autoServerWelcomeMessage);

		// create the server
		logger.finest("Creating a new game server...");
		// A local server for the windowed game: public, LAN and UPnP all on, no ban file, no
		// access granted message, and 0 for both limits, the value the stand-alone path prints as
		// no limit.
		GameServer tmpGameServer = 
			new GameServer( logger,
							false,
							true,
							true,
							true,
							autoServerPort,
							PROGRAM_VERSION,
							Barricade.isRegistered,
							autoServerAccessPassword,
							autoServerAdminPassword,
							autoServerName,
							autoServerWelcomeMessage,
							null,
							null,
							0,
							0 );

		// start the server
		logger.finest("Starting the new game server...");
		try
		{
			tmpGameServer.start();
		}
		catch( BindException be )
		{
			// A start failure is shown as a localized error dialog, and the method returns without
			// storing the server or connecting.
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog( barricade, MessageFormat.format(
					Barricade.messages.getString("create_server_dialog_port_already_in_use_or_forbidden"),
					new Object[]{ String.valueOf( autoServerPort ) } ),
					Barricade.messages.getString("error_dialog_title"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		catch( Exception e )
		{
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog( barricade, MessageFormat.format(
					Barricade.messages.getString("create_server_dialog_error_cannot_start_server"),
					new Object[]{ e.getMessage() } ),
					Barricade.messages.getString("error_dialog_title"), JOptionPane.ERROR_MESSAGE );
			return;
		}

		// connect to server
		Barricade.networkPlayerName = autoServerPlayerName;
		// The static gameServer must be set before the connect call below, which reads the port
		// and passwords from it.
		Barricade.gameServer = tmpGameServer;
		Barricade.localServer = true;
		// Called after networkPlayerName and localServer change and before connecting.
		Initializer.updatePropertyFile();
		// Connects through localhost using the port and passwords read back from the started
		// server.
		NetworkGame.connectToServer( null, autoServerPlayerName, "localhost", gameServer.getPort(), gameServer.getAccessPassword(), gameServer.getAdminPassword() );
	}

	/**************************************************************************
	 * Enable network replay mode, i.e. take some program services on hold for
	 * waiting the network to replay.
	 **************************************************************************/

	public void enableNetworkReplayMode()
	{
		// stop mouse/action listeners
		passPanel.stopMouseListener();
		// Replay mode removes user input from the pass panel and the board, tells the state bar a
		// move is being sent, and shows the wait cursor.
		passPanel.stopActionListener();
		playBoard.stopMouseListeners();

		// update state bar
		stateBar.displaySendingMoveToOthers();

		// set cursor to WAIT_CURSOR
		setGlobalCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**************************************************************************
	 * Sets a global cursor, i.e. affects it to playBoard, dicePanel, and
	 * passPanel components.
	 **************************************************************************/

	private void setGlobalCursor(final Cursor cursor)
	{
		// Only the board, dice panel and pass panel get the cursor; the board uses setCursor
		// directly, while the two panels apply it through their own setGlobalCursor.
		playBoard.setCursor(cursor);
		dicePanel.setGlobalCursor(cursor);
		passPanel.setGlobalCursor(cursor);
	}
}
