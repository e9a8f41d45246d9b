/*
 * Builds the main frame's menu bar and carries out its commands: new game, save and load, board,
 * skin and music choice, network entries, and option check items bound by reflection to public
 * static boolean fields of Barricade. Opening any top-level menu calls menuSelected. It refreshes
 * the enabled items through updateWithNewState, re-ticks the options from their fields and
 * rebuilds the board, skin and music lists from the current files and options. Commands that start
 * or replace a game go through the StateKeeper cast to StateMachine. setStateKeeper and
 * setPlayBoard must be called before a menu is used or loadDefaultBoard runs.
 */
package barricade;

import barricade.core.Board;
import barricade.core.Game;
import barricade.core.SkinFactory;
import barricade.init.BoardFile;
import barricade.init.Initializer;
import barricade.init.SkinFile;
import tools.Misc;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/******************************************************************************
 * 
 * Main frame menu bar.
 * 
 ******************************************************************************/

public class MenuBar extends JMenuBar implements EventProvider, MenuListener
{
	private StateKeeper stateKeeper = null;

	public StateKeeper getStateKeeper() { return( stateKeeper ); }
	public void setStateKeeper( StateKeeper stateKeeper ) { this.stateKeeper = stateKeeper; }
	private PlayBoard playBoard = null;
	private final Barricade barricade;
	private final Random random = new Random();
	/**
	 * Each check item maps to the field it mirrors; menuSelected walks this map to re-tick the
	 * items from the current field values.
	 */
	private final Map<JCheckBoxMenuItem, Field> optionItems = new HashMap<JCheckBoxMenuItem, Field>();
	private final JMenuItem newGameItem, saveItem, loadItem, connectItem, createServerItem, disconnectItem;
	private final JMenu boardMenu, musicMenu, skinMenu;
	/**
	 * Id of the music looping now, or null when none plays. updateMusic compares against it, so
	 * the same track is not restarted.
	 */
	private String playingMusic = null;

	public MenuBar( Barricade barricade )
	{
		this.barricade = barricade;

		// game menu
		JMenu game = menu( this, "menu_game" );
		newGameItem = item( game, "menu_new_game", e -> newGame() );
		boardMenu = menu( game, "menu_choose_board" );
		saveItem = item( game, "menu_save", e -> saveOrLoad( true ) );
		loadItem = item( game, "menu_load", e -> saveOrLoad( false ) );
		item( game, "menu_quit", e -> barricade.terminateProgram() );

		// network menu
		JMenu network = menu( this, "menu_network" );
		connectItem = item( network, "menu_connect", e -> NetworkGame.displayConnectDialog() );
		createServerItem = item( network, "menu_create_server", e -> NetworkGame.displayCreateServerDialog() );
		disconnectItem = item( network, "menu_disconnect", e -> NetworkGame.disconnect() );

		// options menu
		JMenu options = menu( this, "menu_options" );
		// Each name must be a public static boolean field of Barricade: getField only finds public
		// fields, and access passes null as the instance. A wrong name throws
		// IllegalArgumentException here, while the bar is built.
		for ( String field : ( "automaticDiceOption moveHelpOption soundEffectsOption musicOption coloredHandOption "
				+ "displayStateBarOption boardPreviewOption skinPreviewOption" ).split( " " ) )
			option( options, field );
		musicMenu = menu( options, "menu_music_list" );
		skinMenu = menu( options, "menu_skin_list" );
		item( options, "menu_graphics", e -> barricade.displayGraphicsDialog() );
		options.addSeparator();
		for ( String field : ( "netSoundJoinOption netSoundLeaveOption netSoundSendOption netSoundReceiveOption "
				+ "netSoundKickOption netMsgTimestampOption" ).split( " " ) )
			option( options, field );

		// tools menu
		item( menu( this, "menu_tools" ), "menu_board_editor", e -> Barricade.displayBoardEditor() );

		// help menu
		JMenu help = menu( this, "menu_help" );
		item( help, "menu_help_contents", e -> Barricade.displayHelpWindow() );
		item( help, "menu_first_time", e -> Barricade.displayFirstTimeWindow() );
		item( help, "menu_check_version", e -> UpdateSystem.checkForProgramNewVersionAvailabilityBackground( true ) );
		item( help, "menu_website", e -> Misc.openUrl( barricade, Barricade.PROGRAM_WEBSITE_URL ) );
		item( help, "menu_register", e -> Misc.openUrl( barricade, Barricade.PROGRAM_REGISTER_BASE_URL ) );
		item( help, "menu_buy_license", e -> Misc.openUrl( barricade, Barricade.PROGRAM_BUY_A_LICENSE_BASE_URL ) );
		item( help, "menu_about", e -> Barricade.displayVersionDialog() );

		// test menu
		if ( Barricade.enableTestMenu )
		{
			JMenu test = menu( this, "menu_test" );
			// The test window is created on first use and reused afterwards.
			item( test, "menu_test_window", e -> {
				if ( Barricade.testWindow == null )
					Barricade.testWindow = new TestWindow( barricade );
				Barricade.testWindow.setVisible( true );
			} );
			item( test, "menu_debug_mode", e -> Barricade.switchDebugLoggingMode( false ) );
		}
	}

	public void setPlayBoard( PlayBoard playBoard ) { this.playBoard = playBoard; }
	public PlayBoard getPlayBoard() { return( playBoard ); }

	private static String text( String key )
	{
		return( Barricade.messages.getString( key ) );
	}

	/** A menu added to the bar (refreshed when opened) or to a menu. */
	private JMenu menu( JComponent parent, String key )
	{
		JMenu menu = new JMenu( text( key ) );
		parent.add( menu );
		// Only menus placed directly on the bar get the listener, so menuSelected runs when a
		// top-level menu opens, not when a submenu opens.
		if ( parent == this )
			menu.addMenuListener( this );
		return( menu );
	}

	private static JMenuItem item( JMenu menu, String key, ActionListener listener )
	{
		JMenuItem item = menu.add( text( key ) );
		item.addActionListener( listener );
		return( item );
	}

	/**************************************************************************
	 * A check item for a boolean option field of Barricade: changes it at
	 * once, persists it and applies the options.
	 **************************************************************************/

	private void option( JMenu menu, String field )
	{
		try
		{
			Field optionField = Barricade.class.getField( field );
			// The label key is derived from the field name: "automaticDiceOption" becomes
			// "automatic_Dice_Option" after an underscore is inserted before each capital, then
			// "menu_automatic_dice_option".
			JCheckBoxMenuItem item = new JCheckBoxMenuItem( text( "menu_" + field.replaceAll( "([A-Z])", "_$1" ).toLowerCase() ) );
			item.addActionListener( e -> {
				// By the time the action fires, Swing has already toggled the item, so isSelected
				// is the new value.
				access( optionField, item.isSelected() );
				Initializer.updatePropertyFile();
				applyOptions();
				// the die waiting in state 2 rolls at once
				if ( Barricade.automaticDiceOption )
					Barricade.dicePanel.roll();
			} );
			optionItems.put( item, optionField );
			menu.add( item );
		}
		catch( NoSuchFieldException e )
		{
			throw( new IllegalArgumentException( e ) );
		}
	}

	/** Set the option field when value is not null, then return it. */
	private static boolean access( Field field, Boolean value )
	{
		try
		{
			// A null value only reads the field; menuSelected uses this to tick the items.
			if ( value != null )
				field.setBoolean( null, value );
			return( field.getBoolean( null ) );
		}
		catch( IllegalAccessException e )
		{
			throw( new IllegalStateException( e ) );
		}
	}

	/**************************************************************************
	 * Apply the options to the frame: music, hand cursors, state bar, size.
	 **************************************************************************/

	private void applyOptions()
	{
		// playBoard must be set by now, since updateCursor is called on it. pack resizes the frame
		// after the state bar is shown or hidden.
		updateMusic();
		Barricade.updateHandImagesAndCursors();
		Barricade.stateBar.setVisible( Barricade.displayStateBarOption );
		playBoard.updateCursor();
		barricade.pack();
		barricade.repaint();
	}

	/** Loop the chosen music while the music option is on. */
	public void updateMusic()
	{
		// With the music option off, the target is null, so the current track is stopped and none
		// is looped.
		String music = Barricade.musicOption ? Barricade.musicIdOption : null;
		// Objects.equals also matches two nulls, so nothing happens when music stays off.
		if ( Objects.equals( music, playingMusic ) )
			return;
		if ( playingMusic != null )
			Barricade.soundManager.stop( playingMusic );
		if ( music != null )
			Barricade.soundManager.loop( music );
		playingMusic = music;
	}

	/** Unregistered users: a refused feature, offering the page that tells about it. */
	private void refuse( String key )
	{
		// Only Yes opens the page; No or closing the dialog just returns.
		if ( JOptionPane.showConfirmDialog( barricade, text( key ), text( "info_dialog_title" ), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE ) == JOptionPane.YES_OPTION )
			Misc.openUrl( barricade, Barricade.PROGRAM_BLOCKED_FEATURES_BASE_URL );
	}

	private void error( Exception e )
	{
		Barricade.logger.warning( Misc.throwableToString( e ) );
		// The exception's text fills the {0} of the message.
		JOptionPane.showMessageDialog( barricade, MessageFormat.format( text( "menu_error_msg" ), e ),
				text( "error_dialog_title" ), JOptionPane.ERROR_MESSAGE );
	}

	/**************************************************************************
	 * Game > New game: the dialog, then a game on the current board.
	 **************************************************************************/

	private void newGame()
	{
		// The limit is checked before the dialog is shown.
		if ( localGamesLimitReached() )
			return;
		StartParameters parameters = NewGameDialog.ask( barricade, playBoard.getBoard(), false );
		if ( parameters == null )
			return;
		// The counter only grows once the dialog is confirmed, so a cancelled dialog does not
		// count.
		Barricade.localGameNumber++;
		Barricade.startParameters = parameters;
		int first = parameters.startingPlayer;
		// Draws until an enabled slot comes up, which relies on at least one slot being enabled.
		// With only slots 1 and 3 enabled, draws of 0 or 2 are drawn again.
		if ( parameters.randomFirstPlayer )
			do
				first = random.nextInt( Board.MAX_PLAYERS );
			while ( !parameters.enabled[ first ] );
		( ( StateMachine )stateKeeper ).startGame( new Game( playBoard.getBoard(), parameters.enabled, parameters.types,
				parameters.botLevels, parameters.names, parameters.teamGame ? parameters.teams : null, first,
				parameters.sixPlaysAgain ) );
	}

	/** True, once told, when an unregistered user has played the local games of a run. */
	private boolean localGamesLimitReached()
	{
		// With a limit of n, the count reaches n after n started games, so the next new game or
		// load is refused.
		boolean reached = !Barricade.isRegistered && Barricade.localGameNumber >= Barricade.MAX_LOCAL_GAME_NUMBER;
		if ( reached )
			refuse( "menu_local_games_limit_msg" );
		return( reached );
	}

	/**************************************************************************
	 * Game > Save and Load, in the saves directory.
	 **************************************************************************/

	private void saveOrLoad( boolean save )
	{
		File directory = new File( Initializer.userAppDataDir, "saves" );
		// Creating the directory lets the chooser open inside it even on the first use.
		directory.mkdirs();
		JFileChooser chooser = new JFileChooser( directory );
		if ( ( save ? chooser.showSaveDialog( barricade ) : chooser.showOpenDialog( barricade ) ) != JFileChooser.APPROVE_OPTION )
			return;
		try
		{
			if ( save )
				saveGame( chooser.getSelectedFile() );
			else
				loadGame( chooser.getSelectedFile() );
		}
		catch( Exception e )
		{
			// Any failure of the stream, the file or the class reading is logged and shown in one
			// error dialog.
			error( e );
		}
	}

	public void saveGame( File file ) throws IOException
	{
		// The whole Game object is serialized. try-with-resources closes the stream even when
		// writing fails.
		try ( ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( file ) ) )
		{
			out.writeObject( Barricade.game );
		}
	}

	/** A loaded game counts as a local game; unregistered, only on the default board. */
	public void loadGame( File file ) throws IOException, ClassNotFoundException
	{
		// The limit is checked before the file is read.
		if ( localGamesLimitReached() )
			return;
		try ( ObjectInputStream in = new ObjectInputStream( new FileInputStream( file ) ) )
		{
			Game game = ( Game )in.readObject();
			// The loaded board is compared, using Board.equals, with the default board read again
			// from its file.
			if ( !Barricade.isRegistered
					&& !game.getBoard().equals( Board.load( new File( Barricade.boardFiles.get( Initializer.DEFAULT_BOARD_ID ).getPath() ) ) ) )
			{
				refuse( "menu_blocked_feature_msg" );
				return;
			}
			// The game is counted only when it is actually started.
			Barricade.localGameNumber++;
			( ( StateMachine )stateKeeper ).startGame( game );
		}
	}

	/**************************************************************************
	 * Load skin skinIdOption and board boardIdOption (else the standard
	 * ones), go to state 1.
	 **************************************************************************/

	public void loadDefaultBoard()
	{
		// An id with no matching file falls back to the standard skin or the default board. The
		// skin is chosen first, so currentSkin is set before the board is shown and BOARD_LOADED
		// is entered.
		chooseSkin( Barricade.skinFiles.getOrDefault( Barricade.skinIdOption, Barricade.skinFiles.get( Initializer.STANDARD_SKIN_ID ) ) );
		chooseBoard( Barricade.boardFiles.getOrDefault( Barricade.boardIdOption, Barricade.boardFiles.get( Initializer.DEFAULT_BOARD_ID ) ) );
	}

	private void chooseBoard( BoardFile file )
	{
		try
		{
			// On a load failure the error is shown and the board id, the game and the state are
			// all kept.
			playBoard.setBoard( Board.load( new File( file.getPath() ) ) );
		}
		catch( IOException e )
		{
			error( e );
			return;
		}
		// The board id persisted is the file's checksum.
		Barricade.boardIdOption = file.getChecksum();
		Initializer.updatePropertyFile();
		// Any game in progress is dropped before the state changes.
		Barricade.game = null;
		stateKeeper.setState( StateMachine.BOARD_LOADED );
	}

	private void chooseSkin( SkinFile file )
	{
		Barricade.skinIdOption = file.getChecksum();
		Initializer.updatePropertyFile();
		Barricade.currentSkin = SkinFactory.createSkinFromSkinFile( file.getChecksum(), file.getPath() );
		// The images are scaled to the zoom option, and applyOptions then repacks the frame.
		Barricade.currentSkin.resizeAllImages( Barricade.zoomFactorOption );
		applyOptions();
	}

	/** Redraw the current board after the skin was resized, and pack the frame. */
	public void reloadBoardForResizing()
	{
		// Revalidating first lays out the board again before pack computes the frame size.
		playBoard.revalidate();
		barricade.pack();
		barricade.repaint();
	}

	/**************************************************************************
	 * A list item; an unregistered user may only choose the default one.
	 **************************************************************************/

	private void choice( JMenu menu, String label, Icon icon, boolean selected, boolean isDefault, Runnable choose )
	{
		JRadioButtonMenuItem item = new JRadioButtonMenuItem( label, icon, selected );
		item.addActionListener( e -> {
			if ( Barricade.isRegistered || isDefault )
				choose.run();
			else
				refuse( "menu_blocked_feature_msg" );
		} );
		menu.add( item );
	}

	/** A small picture of a board: one dot per cell. */
	private static Icon boardPreview( BoardFile file )
	{
		try
		{
			Board board = Board.load( new File( file.getPath() ) );
			// Each cell takes 3 pixels, and its 2-by-2 dot leaves a 1-pixel gap: a 17-by-14 board
			// gives a 51-by-42 image.
			BufferedImage image = new BufferedImage( board.getWidth() * 3, board.getHeight() * 3, BufferedImage.TYPE_INT_ARGB );
			Graphics g = image.getGraphics();
			for ( int cell = 0; cell < board.getWidth() * board.getHeight(); cell++ )
			{
				char type = board.getCell( cell );
				// Houses are numbered from Board.HOUSE, so HOUSE + 2 takes player 2's skin color.
				// Values outside the player range are drawn white.
				int house = type - Board.HOUSE;
				g.setColor( type == Board.GOAL ? Color.RED : type == Board.BARRICADE ? Color.GRAY : house >= 0
						&& house < Board.MAX_PLAYERS ? Barricade.currentSkin.getPlayerColor( house ) : Color.WHITE );
				// NONE cells are not drawn, so they stay transparent in the ARGB image.
				if ( type != Board.NONE )
					g.fillRect( cell % board.getWidth() * 3, cell / board.getWidth() * 3, 2, 2 );
			}
			return( new ImageIcon( image ) );
		}
		catch( IOException e )
		{
			// An unreadable board gives a null icon, so the item shows no picture.
			return( null );
		}
	}

	/**************************************************************************
	 * A menu opens: enable its items, tick the options, rebuild the lists of
	 * boards, skins and musics.
	 **************************************************************************/

	public void menuSelected( MenuEvent event )
	{
		updateWithNewState( stateKeeper.getCurrentState() );
		for ( Map.Entry<JCheckBoxMenuItem, Field> entry : optionItems.entrySet() )
			entry.getKey().setSelected( access( entry.getValue(), null ) );
		// The lists are rebuilt at each opening of any top-level menu, so boards, skins and musics
		// added since then appear.
		boardMenu.removeAll();
		for ( BoardFile file : Barricade.boardFiles.values() )
			choice( boardMenu, file.getName(), Barricade.boardPreviewOption ? boardPreview( file ) : null,
					file.getChecksum() == Barricade.boardIdOption, file.getChecksum() == Initializer.DEFAULT_BOARD_ID, () -> chooseBoard( file ) );
		skinMenu.removeAll();
		for ( SkinFile file : Barricade.skinFiles.values() )
			choice( skinMenu, file.getName(), Barricade.skinPreviewOption ? new ImageIcon( SkinFactory.createSkinFromSkinFile(
					file.getChecksum(), file.getPath() ).getImage( "preview" ).getScaledInstance( 32, 32, Image.SCALE_SMOOTH ) ) : null,
					file.getChecksum() == Barricade.skinIdOption, file.getChecksum() == Initializer.STANDARD_SKIN_ID, () -> chooseSkin( file ) );
		musicMenu.removeAll();
		for ( String id : Barricade.musicsInfo.getMusicIds() )
			choice( musicMenu, Barricade.musicsInfo.getMusicName( id ), null, id.equals( Barricade.musicIdOption ),
					id.equals( Barricade.HIP_HOP_MUSIC_SOUND ), () -> {
						Barricade.musicIdOption = id;
						Initializer.updatePropertyFile();
						updateMusic();
					} );
	}

	public void menuDeselected( MenuEvent event ) { }
	public void menuCanceled( MenuEvent event ) { }

	/** Items usable in the state: local game ones, network ones by connection. */
	public void updateWithNewState( int newState )
	{
		boolean local = !Barricade.networkGame;
		// The state tests rely on the numeric order of the StateMachine constants: saving is
		// allowed from MUST_ROLL through OTHER_PLAYS, and skins only before MUST_ROLL or at
		// GAME_OVER.
		newGameItem.setEnabled( local && newState > StateMachine.NO_BOARD );
		boardMenu.setEnabled( local );
		saveItem.setEnabled( local && newState >= StateMachine.MUST_ROLL && newState <= StateMachine.OTHER_PLAYS );
		loadItem.setEnabled( local );
		skinMenu.setEnabled( newState < StateMachine.MUST_ROLL || newState == StateMachine.GAME_OVER );
		// Connect and create server stay disabled while connected; disconnect is enabled only
		// then.
		connectItem.setEnabled( !Barricade.connectedToServer );
		createServerItem.setEnabled( !Barricade.connectedToServer );
		disconnectItem.setEnabled( Barricade.connectedToServer );
	}
}
