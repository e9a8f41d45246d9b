/*
 * Runs a `GameServer` in this JVM and connects the shared frame from `FrameTest.startFrame` to it
 * as "ann". A second `GameClient`, "bob", acts as a spectator and queues every message it
 * receives. Tests create or start games from the frame, wait for matching topology or command
 * messages with `await`, and replay the relayed actions on a local `Game` to compare with the
 * frame's result. `tearDown` disconnects the frame and the spectator, shuts the server down and
 * turns the network test mode off, since all of these are static or shared between tests.
 */
package barricade;

import static org.junit.Assert.*;

import barricade.core.Board;
import barricade.core.Game;
import barricade.init.Initializer;
import barricade.network.client.GameClient;
import barricade.network.client.NetworkTest;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.TopologyMsg;
import barricade.network.server.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

public class NetworkGameTest
{
	private GameServer server;
	private GameClient spectator;

	private int startServer( String access ) throws Exception
	{
		// `access` is the password clients must give, null for none; the port is read back from
		// the server after `start`.
		server = new GameServer( Barricade.logger, false, false, false, false, 0, Barricade.PROGRAM_VERSION, false, access,
				null, "test", null, null, null, 0, 0 );
		server.start();
		return( server.getPort() );
	}

	@After
	public void tearDown() throws Exception
	{
		FrameTest.onEdt( () -> {
			// The frame is disconnected on the event dispatch thread, and only if a connection was
			// made, since the refusal test never connects.
			if ( Barricade.connectedToServer )
				NetworkGame.disconnect();
			return( null );
		} );
		if ( spectator != null )
			spectator.disconnect();
		server.shutdown( false );
		Barricade.networkTest = false;
	}

	private static NetworkGameMsg await( BlockingQueue<NetworkGameMsg> queue, Predicate<NetworkGameMsg> condition ) throws Exception
	{
		// Each poll waits up to 30 seconds. Messages that fail the condition are dropped, so a
		// later `await` sees only messages after the matched one, and 30 seconds with no message
		// fails the test.
		for ( NetworkGameMsg msg; ( msg = queue.poll( 30, TimeUnit.SECONDS ) ) != null; )
			if ( condition.test( msg ) )
				return( msg );
		throw new AssertionError( "not received" );
	}

	private static Predicate<NetworkGameMsg> command( byte type )
	{
		return( msg -> msg instanceof CommandMsg && ( ( CommandMsg )msg ).getType() == type );
	}

	private static Predicate<NetworkGameMsg> game( Predicate<GameInfo> condition )
	{
		// This matches a topology message listing at least one game that satisfies the condition.
		return( msg -> msg instanceof TopologyMsg && ( ( TopologyMsg )msg ).getGames().stream().anyMatch( condition ) );
	}

	/** Starts a server and connects the frame to it as ann in the network test mode; returns the port. */
	private int connectAnnInNetworkTestMode() throws Exception
	{
		FrameTest.startFrame();
		Barricade.botMovesSpeed = 1;
		Barricade.soundEffectsOption = false;
		Barricade.displayNetworkTutorialInvitationOption = false;
		Barricade.networkTest = true;
		int port = startServer( null );
		// Ann connects to the loopback server with no password.
		NetworkGame.connectToServer( null, "ann", "127.0.0.1", port, null, null );
		assertTrue( Barricade.connectedToServer );
		return( port );
	}

	@Test
	public void networkTestGamePlaysToItsEndTheSameForASpectator() throws Exception
	{
		int port = connectAnnInNetworkTestMode();
		BlockingQueue<NetworkGameMsg> received = new LinkedBlockingQueue<NetworkGameMsg>();
		// The listener runs on the client's thread; the blocking queue hands each message to the
		// test thread in arrival order.
		spectator = new GameClient( "127.0.0.1", port, new GameClient.Listener()
		{
			public void messageReceived( NetworkGameMsg msg ) { received.add( msg ); }
			public void connectionLost() { }
		} );
		spectator.connect( "bob", null, null );

		// ann creates a game for her and a bot, bob watches it, ann starts it
		StartParameters parameters = new StartParameters();
		// Only the first two seats play; seat 1 is a bot, and the game is named "g".
		parameters.enabled = new boolean[] { true, true, false, false };
		parameters.types[ 1 ] = Game.BOT;
		parameters.gameName = "g";
		FrameTest.onEdt( () -> {
			Barricade.gameServerFrame.createGame( parameters, Initializer.DEFAULT_BOARD_ID );
			return( null );
		} );
		TopologyMsg topology = ( TopologyMsg )await( received, game( info -> info.getName().equals( "g" ) ) );
		spectator.send( new CommandMsg( CommandMsg.JOIN, topology.getGames().get( 0 ).getGameId(), -1, "" ) );
		// First the server must report bob as a spectator, then the frame's own view of its game
		// must show it, which it learns over its own connection.
		await( received, game( info -> info.isSpectator( spectator.getClientId() ) ) );
		assertTrue( FrameTest.eventually( () -> {
			GameInfo own = Barricade.gameServerFrame.getOwnGame();
			return( own != null && own.isSpectator( spectator.getClientId() ) );
		} ) );
		FrameTest.onEdt( () -> {
			Barricade.gameServerFrame.startOwnGame();
			return( null );
		} );

		// the actions relayed in their order make the same game, whose end the creator reports
		CommandMsg start = ( CommandMsg )await( received, command( CommandMsg.START ) );
		// The replay uses the same board file and player settings. Each `ACTION` message's three
		// integers go to `apply` in arrival order until the replay has a winner.
		Game replay = new Game( Board.load( new File( Barricade.boardFiles.get( Initializer.DEFAULT_BOARD_ID ).getPath() ) ), parameters.enabled,
				parameters.types, new int[ Board.MAX_PLAYERS ], new String[ Board.MAX_PLAYERS ], null, start.getInt( 1 ), false );
		while ( replay.getWinner() < 0 )
		{
			CommandMsg action = ( CommandMsg )await( received, command( CommandMsg.ACTION ) );
			replay.apply( action.getInt( 0 ), action.getInt( 1 ), action.getInt( 2 ) );
		}
		// The frame is checked only after the server lists the game as over.
		await( received, game( info -> info.getState() == GameHandlerStateMachine.OVER ) );
		assertEquals( StateMachine.GAME_OVER, FrameTest.state() );
		assertEquals( replay.getWinner(), Barricade.game.getWinner() );
		// The window title ends with the game name and the user name.
		assertTrue( Barricade.barricade.getTitle().endsWith( " - g - ann" ) );
	}

	@Test
	public void networkTestGameAdminPlaysAgainstBotsByDefault() throws Exception
	{
		connectAnnInNetworkTestMode();
		NetworkTest.startGameAdminManager();
		// The frame must reach a network game that is over; only seat 0, ann, is human, and all
		// other seats are bots.
		assertTrue( FrameTest.eventually( () -> Barricade.networkGame
				&& FrameTest.stateMachine().getCurrentState() == StateMachine.GAME_OVER ) );
		assertEquals( "ann", Barricade.game.getName( 0 ) );
		for ( int p = 0; p < Board.MAX_PLAYERS; p++ )
			assertEquals( p == 0 ? Game.HUMAN : Game.BOT, Barricade.game.getType( p ) );
		assertTrue( Barricade.game.getWinner() >= 0 );
	}

	@Test
	public void refusalAndMissingServerAreShown() throws Exception
	{
		FrameTest.startFrame();
		int closedPort;
		try ( ServerSocket closed = new ServerSocket( 0 ) )
		{
			// The socket closes when this block ends, so nothing listens on `closedPort`.
			closedPort = closed.getLocalPort();
		}
		// A wrong password to a protected server gives the refusal text. A closed port gives the
		// cannot-connect text with host and port, and neither attempt leaves the frame connected.
		assertEquals( NetworkGame.format( "connect_dialog_refused", Barricade.messages.getString( "refused_bad_access_password" ) ),
				shownError( startServer( "secret" ) ) );
		assertEquals( NetworkGame.format( "connect_dialog_cannot_connect", "127.0.0.1", String.valueOf( closedPort ) ),
				shownError( closedPort ) );
		assertFalse( Barricade.connectedToServer );
	}

	/** Connect with a wrong password; returns the error shown, and closes it. */
	private static String shownError( int port ) throws Exception
	{
		// `Executors.callable` wraps the connect call so `shownMessage` can run it on its own
		// thread; for the closed port the password is never checked.
		return( FrameTest.shownMessage( Executors.callable( () -> NetworkGame.connectToServer( null, "cid", "127.0.0.1", port,
				"wrong", null ) ) ) );
	}
}
