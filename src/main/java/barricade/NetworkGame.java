package barricade;

import barricade.core.Board;
import barricade.core.Game;
import barricade.init.Initializer;
import barricade.network.client.GameClient;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.gui.GameServerFrame;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.TopologyMsg;
import barricade.network.server.GameServer;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.File;
import java.net.BindException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import tools.Misc;

/******************************************************************************
 * 
 * Network play from the main frame: connection, network game start and actions.
 * 
 ******************************************************************************/

public class NetworkGame
{
	// the network game played or watched in the main frame, as it was at its start
	private static GameInfo playedGame = null;
	private static String clientId = null;
	private static boolean invitationShown = false;

	/**************************************************************************
	 * Connect as playerName and open the lobby; a refusal is shown to the user.
	 **************************************************************************/

	public static void connectToServer( final Component parent, final String playerName, final String host, final int port,
			final String accessPassword, final String adminPassword )
	{
		// run on the Swing thread, so that the lobby exists before the first message
		if ( !SwingUtilities.isEventDispatchThread() )
		{
			try
			{
				SwingUtilities.invokeAndWait( () -> connectToServer( parent, playerName, host, port, accessPassword, adminPassword ) );
			}
			catch( Exception e )
			{
				Barricade.logger.warning( Misc.throwableToString( e ) );
			}
			return;
		}

		// connect, a refusal or no server is shown
		GameClient client = new GameClient( host, port, new ClientListener() );
		CommandMsg answer = null;
		try
		{
			answer = client.connect( playerName, accessPassword, adminPassword );
		}
		catch( Exception e )
		{
			Barricade.logger.info( "Could not connect to " + host + ":" + port + " : " + e );
		}
		if ( answer == null || answer.getType() != CommandMsg.ACCEPT )
		{
			error( parent, answer == null ? format( "connect_dialog_cannot_connect", host, String.valueOf( port ) )
					: format( "connect_dialog_refused", text( answer.getField( 0 ) ) ) );
			return;
		}

		// connected: remember the player name and the address
		Barricade.gameClient = client;
		clientId = client.getClientId();
		Barricade.connectedToServer = true;
		Barricade.networkPlayerName = playerName;
		String address = host + ":" + port;
		List<String> history = new ArrayList<String>();
		if ( Barricade.historicalServerAddresses != null )
			history.addAll( Barricade.historicalServerAddresses );
		history.remove( address );
		history.add( 0, address );
		Barricade.historicalServerAddresses = history;
		Barricade.lastServerAddress = address;
		Initializer.updatePropertyFile();

		// open the lobby
		Barricade.gameServerFrame = new GameServerFrame( answer );
		Barricade.barricade.updateTitle();
		if ( Barricade.netSoundJoinOption )
			Barricade.soundManager.play( Barricade.NET_SERVER_CONNECT_SOUND );
		if ( Barricade.displayNetworkTutorialInvitationOption && !invitationShown && !Barricade.networkTest )
		{
			invitationShown = true;
			SwingUtilities.invokeLater( () -> new VisitInvitationDialog( Barricade.gameServerFrame, 0 ) );
		}
	}

	/**************************************************************************
	 * Receives the server's messages on the Swing thread.
	 **************************************************************************/

	private static class ClientListener implements GameClient.Listener
	{
		public void messageReceived( NetworkGameMsg msg )
		{
			GameServerFrame lobby = Barricade.gameServerFrame;
			if ( lobby == null )
				return;
			if ( msg instanceof TopologyMsg )
			{
				lobby.updateTopology( (TopologyMsg) msg );
				return;
			}
			CommandMsg command = (CommandMsg) msg;
			Barricade.logger.finest( "Server message : " + command );
			if ( command.getType() == CommandMsg.START )
				startNetworkGame( lobby.getGame( command.getField( 0 ) ), command.getInt( 1 ) );
			else if ( command.getType() == CommandMsg.ACTION && playedGame != null )
				( (StateMachine) Barricade.barricade.getStateKeeper() ).applyAction( command.getInt( 0 ), command.getInt( 1 ), command.getInt( 2 ) );
			else
				lobby.messageReceived( command );
		}

		public void connectionLost()
		{
			// report it over the lobby, then back to local play
			error( Barricade.gameServerFrame, text( "network_connection_lost" ) );
			closeConnection();
		}
	}

	/**************************************************************************
	 * Start the network game the server started in the main frame.
	 **************************************************************************/

	private static void startNetworkGame( GameInfo info, int firstPlayer )
	{
		if ( info == null )
			return;
		// unregistered: limited number of network games a run
		if ( !allowNetworkGame( Barricade.gameServerFrame ) )
		{
			Barricade.gameClient.send( new CommandMsg( CommandMsg.LEAVE, info.getGameId() ) );
			return;
		}
		Board board = null;
		try
		{
			board = Board.load( new File( Barricade.boardFiles.get( info.getBoardChecksum() ).getPath() ) );
		}
		catch( Exception e )
		{
			Barricade.logger.warning( "Cannot load the board of network game " + info.getGameId() + " : " + e );
			return;
		}
		Barricade.networkGameNumber++;

		// players from the playing slots
		boolean[] playing = new boolean[ Board.MAX_PLAYERS ];
		int[] types = new int[ Board.MAX_PLAYERS ];
		int[] botLevels = new int[ Board.MAX_PLAYERS ];
		int[] teams = info.isTeamGame() ? new int[ Board.MAX_PLAYERS ] : null;
		String[] names = new String[ Board.MAX_PLAYERS ];
		for ( int p = 0; p < info.getNPlayers(); p++ )
		{
			playing[ p ] = info.isPlayingPlayer( p );
			if ( !playing[ p ] )
				continue;
			PlayerInfo player = info.getPlayer( p );
			types[ p ] = player.getType();
			botLevels[ p ] = player.getBotLevel();
			names[ p ] = player.getName();
			if ( teams != null )
				teams[ p ] = player.getTeamNumber();
		}

		// play it in the main frame
		playedGame = info;
		Barricade.networkGame = true;
		Barricade.networkGameMoveHelpAllowed = info.isMoveHelpAllowed();
		( (StateMachine) Barricade.barricade.getStateKeeper() ).startGame(
				new Game( board, playing, types, botLevels, names, teams, firstPlayer, info.isSixPlaysAgain() ) );
		Barricade.barricade.updateTitle();
	}

	/**************************************************************************
	 * Unregistered limit of network games a run; false (and a message) when reached.
	 **************************************************************************/

	public static boolean allowNetworkGame( Component parent )
	{
		if ( Barricade.isRegistered || Barricade.networkGameNumber < Barricade.MAX_NETWORK_GAME_NUMBER )
			return( true );
		Toolkit.getDefaultToolkit().beep();
		if ( JOptionPane.showConfirmDialog( parent, format( "network_games_limit_msg", Barricade.MAX_NETWORK_GAME_NUMBER ),
				text( "info_dialog_title" ), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE ) == JOptionPane.YES_OPTION )
			Misc.openUrl( parent, Barricade.PROGRAM_BLOCKED_FEATURES_BASE_URL );
		return( false );
	}

	/** Player p of the current network game is this client's own human player. */
	public static boolean isLocalHuman( int player )
	{
		return( !Barricade.networkTest && isOwnSlot( player ) );
	}

	/** Player p is played by this client's bot rules (bots of the game's creator; own player in network test mode). */
	public static boolean isLocalBot( int player )
	{
		return( Barricade.networkTest && isOwnSlot( player ) || isCreator() && playedGame.isBotPlayingPlayer( player ) );
	}

	private static boolean isOwnSlot( int player )
	{
		return( playedGame != null && playedGame.isHumanPlayingPlayer( player )
				&& playedGame.getPlayer( player ).getClientId().equals( clientId ) );
	}

	private static boolean isCreator()
	{
		return( playedGame != null && playedGame.getCreatorId().equals( clientId ) );
	}

	/** Send a local action to the server; it is applied when the server's echo comes back. */
	public static void sendAction( int kind, int a, int b )
	{
		Barricade.gameClient.send( new CommandMsg( CommandMsg.ACTION, kind, a, b ) );
	}

	/** Tell the server the current network game is over (sent by the game's creator). */
	public static void reportGameOver( int winner )
	{
		if ( isCreator() )
			Barricade.gameClient.send( new CommandMsg( CommandMsg.GAME_OVER, winner ) );
	}

	/**************************************************************************
	 * Network > Connect to server: the connect dialog, then connectToServer.
	 **************************************************************************/

	public static void displayConnectDialog()
	{
		JTextField name = new JTextField( Barricade.networkPlayerName );
		JComboBox<String> host = new JComboBox<String>();
		if ( Barricade.historicalServerAddresses != null )
			for ( String address : Barricade.historicalServerAddresses )
				host.addItem( address );
		host.setEditable( true );
		JSpinner port = portSpinner();
		JPasswordField access = new JPasswordField();
		JPasswordField admin = new JPasswordField();

		// an address of the history fills host and port
		host.addActionListener( e ->
		{
			String address = String.valueOf( host.getSelectedItem() );
			int colon = address.lastIndexOf( ':' );
			if ( colon > 0 )
			{
				port.setValue( Integer.valueOf( address.substring( colon + 1 ) ) );
				host.setSelectedItem( address.substring( 0, colon ) );
			}
		} );
		host.setSelectedItem( Barricade.lastServerAddress == null ? "localhost" : Barricade.lastServerAddress );

		if ( ask( "connect_dialog_title", "connect_dialog_name", name, "connect_dialog_host", host, "connect_dialog_port", port,
				"connect_dialog_access_password", access, "connect_dialog_admin_password", admin ) )
			connectToServer( Barricade.barricade, name.getText().trim(), String.valueOf( host.getEditor().getItem() ).trim(),
					(Integer) port.getValue(), password( access ), password( admin ) );
	}

	/**************************************************************************
	 * Network > Create server: the dialog, start a local server, connect to it.
	 **************************************************************************/

	public static void displayCreateServerDialog()
	{
		JTextField name = new JTextField( Barricade.networkPlayerName );
		JSpinner port = portSpinner();
		JPasswordField access = new JPasswordField();
		JPasswordField admin = new JPasswordField();
		JTextField serverName = new JTextField();
		JTextField welcome = new JTextField();
		if ( !ask( "create_server_dialog_title", "connect_dialog_name", name, "connect_dialog_port", port,
				"connect_dialog_access_password", access, "connect_dialog_admin_password", admin,
				"create_server_dialog_server_name", serverName, "create_server_dialog_welcome_message", welcome ) )
			return;

		// start the server as -autoServer does
		int portNumber = (Integer) port.getValue();
		GameServer server = new GameServer( Barricade.logger, false, true, true, true, portNumber, Barricade.PROGRAM_VERSION,
				Barricade.isRegistered, password( access ), password( admin ), orNull( serverName.getText() ),
				orNull( welcome.getText() ), null, null, 0, 0 );
		try
		{
			server.start();
		}
		catch( BindException e )
		{
			error( Barricade.barricade, format( "create_server_dialog_port_already_in_use_or_forbidden", String.valueOf( portNumber ) ) );
			return;
		}
		catch( Exception e )
		{
			error( Barricade.barricade, format( "create_server_dialog_error_cannot_start_server", e.getMessage() ) );
			return;
		}
		Barricade.gameServer = server;
		Barricade.localServer = true;
		connectToServer( Barricade.barricade, name.getText().trim(), "localhost", portNumber, server.getAccessPassword(),
				server.getAdminPassword() );

		// no use of a server this client could not join
		if ( !Barricade.connectedToServer )
			stopLocalServer();
	}

	/**************************************************************************
	 * Network > Disconnect: tell the server, close the lobby, back to local play.
	 **************************************************************************/

	public static void disconnect()
	{
		if ( Barricade.gameClient != null )
			Barricade.gameClient.disconnect();
		stopLocalServer();
		closeConnection();
		if ( Barricade.netSoundLeaveOption )
			Barricade.soundManager.play( Barricade.NET_SERVER_DISCONNECT_SOUND );
	}

	private static void stopLocalServer()
	{
		// in the background: undeclaring the server may wait for the network
		GameServer server = Barricade.gameServer;
		if ( server != null )
			new Thread( () -> server.shutdown( false ) ).start();
		Barricade.gameServer = null;
		Barricade.localServer = false;
	}

	private static void closeConnection()
	{
		Barricade.gameClient = null;
		Barricade.connectedToServer = false;
		if ( Barricade.gameServerFrame != null )
			Barricade.gameServerFrame.dispose();
		Barricade.gameServerFrame = null;
		endNetworkGame();
	}

	/**************************************************************************
	 * Leave the network game of the main frame: back to local play.
	 **************************************************************************/

	public static void endNetworkGame()
	{
		if ( Barricade.networkGame )
		{
			Barricade.networkGame = false;
			playedGame = null;
			Barricade.menuBar.loadDefaultBoard();
		}
		Barricade.barricade.updateTitle();
	}

	/**************************************************************************
	 * Ask with label/field pairs; true when confirmed.
	 **************************************************************************/

	private static boolean ask( String titleKey, Object... labelsAndFields )
	{
		JPanel panel = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
		for ( int i = 0; i < labelsAndFields.length; i += 2 )
		{
			panel.add( new JLabel( text( (String) labelsAndFields[ i ] ) ) );
			panel.add( (Component) labelsAndFields[ i + 1 ] );
		}
		return( JOptionPane.showConfirmDialog( Barricade.barricade, panel, text( titleKey ), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION && ( (JTextField) labelsAndFields[ 1 ] ).getText().trim().length() > 0 );
	}

	private static JSpinner portSpinner()
	{
		JSpinner port = new JSpinner( new SpinnerNumberModel( Barricade.standAloneServerPort, 1, 65535, 1 ) );
		port.setEditor( new JSpinner.NumberEditor( port, "#" ) );
		return( port );
	}

	private static String password( JPasswordField field ) { return( orNull( new String( field.getPassword() ) ) ); }
	private static String orNull( String text ) { return( text.length() == 0 ? null : text ); }

	/** Message of a key, the key itself when unknown (keys sent by a server of another version). */
	public static String text( String key )
	{
		return( Barricade.messages.containsKey( key ) ? Barricade.messages.getString( key ) : key );
	}

	public static String format( String key, Object... arguments )
	{
		return( MessageFormat.format( text( key ), arguments ) );
	}

	private static void error( Component parent, String message )
	{
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog( parent, message, text( "error_dialog_title" ), JOptionPane.ERROR_MESSAGE );
	}
}
