/*
 * Drives the Swing frame inside the test JVM and provides helpers that the network tests reuse.
 * `startFrame` launches the program once, disposes any first-time dialog and records the state
 * reached. `onEdt` runs code on the event dispatch thread and returns its value. `eventually`
 * polls a condition, and `shownMessage` runs an action on its own thread to read and close the
 * message dialog it shows. All tests share one frame and the static `Barricade` fields, so each
 * test sets the options it needs; `disposeWindows` resets the game and state once the class is
 * done.
 */
package barricade;

import static org.junit.Assert.*;

import barricade.core.Game;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrameTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * This stays -1 until `startFrame` has finished and is set only once, so later tests see the
	 * state right after start, not one left by other tests.
	 */
	private static int stateAfterStart = -1;

	/** Start the program once per JVM: no log redirection, web requests to a closed loopback port. */
	static synchronized void startFrame() throws Exception
	{
		// A non-null `Barricade.barricade` means an earlier call, possibly from another test
		// class, already launched the frame. The method is synchronized, so callers racing here do
		// not start it twice.
		if ( Barricade.barricade != null )
			return;
		System.setProperty( Barricade.PROPERTY_BARRICADE_NOREDIRECT, "true" );
		// The socket is closed when this block ends, so the port it obtained is left with no
		// listener.
		try ( ServerSocket closed = new ServerSocket( 0 ) )
		{
			System.setProperty( "http.proxyPort", String.valueOf( closed.getLocalPort() ) );
		}
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		// `main` runs on its own thread because it may block while a modal first-time dialog is
		// open.
		Thread main = new Thread( () -> Barricade.main( new String[] { "-noSplash" } ) );
		main.start();
		// close the first time window, which may be modal
		long deadline = System.currentTimeMillis() + 60000;
		do
		{
			// `join(200)` paces the loop. Every 200 ms, until `main` returns or 60 seconds pass,
			// any `FirstTimeDialog` is disposed.
			main.join( 200 );
			onEdt( () -> {
				for ( Window window : Window.getWindows() )
					if ( window instanceof FirstTimeDialog )
						window.dispose();
				return( null );
			} );
		}
		while ( main.isAlive() && System.currentTimeMillis() < deadline );
		// The state is read once `main` has returned or the deadline has passed.
		stateAfterStart = state();
	}

	/**
	 * `invokeAndWait` runs the task on the event dispatch thread and returns after it finishes.
	 * `get` then returns the value, or throws the callable's exception wrapped in an
	 * `ExecutionException`. Calling this from the event dispatch thread itself makes
	 * `invokeAndWait` throw an `Error`.
	 */
	static <T> T onEdt( Callable<T> callable ) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>( callable );
		SwingUtilities.invokeAndWait( task );
		return( task.get() );
	}

	/** Polls the condition on the Swing thread for at most two minutes; its last value. */
	static boolean eventually( Callable<Boolean> condition ) throws Exception
	{
		long deadline = System.currentTimeMillis() + 120000;
		// The condition is checked every 100 ms until it holds or the deadline passes. After the
		// loop it is evaluated once more, and that result is returned.
		while ( !onEdt( condition ) && System.currentTimeMillis() < deadline )
			Thread.sleep( 100 );
		return( onEdt( condition ) );
	}

	static StateMachine stateMachine()
	{
		// The state keeper is cast to `StateMachine`; the tests rely on its states and
		// transitions.
		return( ( StateMachine )Barricade.barricade.getStateKeeper() );
	}

	static int state() throws Exception
	{
		return( onEdt( () -> stateMachine().getCurrentState() ) );
	}

	private static Game newGame( int type, int players, int[] teams )
	{
		// The first two seats are always enabled, the third only if `players > 2`, the fourth only
		// if `players > 3`. For example, 2 plays Ann and Bob. All seats get the same type, levels
		// `{0, 1, 2, 2}`, and the given teams array, which may be null.
		return( new Game( Barricade.menuBar.getPlayBoard().getBoard(), new boolean[] { true, true, players > 2, players > 3 },
				new int[] { type, type, type, type }, new int[] { 0, 1, 2, 2 }, new String[] { "Ann", "Bob", "Cid", "Dan" }, teams,
				0, false ) );
	}

	/** Runs action on a thread of its own; returns the message it shows, and closes it. */
	static String shownMessage( Callable<?> action ) throws Exception
	{
		FutureTask<?> task = new FutureTask<>( action );
		// Running the action on its own thread lets the test thread find and close a modal dialog
		// that the action is waiting on.
		new Thread( task ).start();
		String message = null;
		// The loop polls every 100 ms, at most 100 times. It looks for a showing `JDialog` whose
		// content pane starts with a `JOptionPane`, disposes it and returns the pane's message as
		// text.
		for ( int i = 0; message == null && i < 100; i++ )
		{
			Thread.sleep( 100 );
			message = onEdt( () -> {
				for ( Window window : Window.getWindows() )
					if ( window instanceof JDialog && window.isShowing()
							&& ( ( JDialog )window ).getContentPane().getComponent( 0 ) instanceof JOptionPane )
					{
						window.dispose();
						return( String.valueOf( ( ( JOptionPane )( ( JDialog )window ).getContentPane().getComponent( 0 ) ).getMessage() ) );
					}
				return( null );
			} );
		}
		// `get` waits for the action to end and rethrows its failure; if no dialog showed, null is
		// returned.
		task.get();
		return( message );
	}

	private static void press( Component component, int x, int y )
	{
		// The press is dispatched straight to the component with one click of button 1 and no
		// modifiers. It is handled at once on the calling thread.
		component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
	}

	/** Press the centre of a board cell. */
	private static void pressCell( int cell )
	{
		PlayBoard playBoard = Barricade.menuBar.getPlayBoard();
		int size = PlayBoard.cellSize();
		int width = playBoard.getBoard().getWidth();
		// Cells are numbered row by row. For example, width 5, cell size 40 and cell 7 press x =
		// 2·40+20 = 100 and y = 1·40+20 = 60.
		press( playBoard, cell % width * size + size / 2, cell / width * size + size / 2 );
	}

	@AfterClass
	public static void disposeWindows() throws Exception
	{
		onEdt( () -> {
			// The game is cleared and the state set back before the windows are disposed, so
			// nothing refers to the ended game afterwards.
			Barricade.game = null;
			stateMachine().setState( StateMachine.BOARD_LOADED );
			for ( Window window : Window.getWindows() )
				window.dispose();
			return( null );
		} );
	}

	@Test
	public void frameStartsWithDefaultBoardAndSkin() throws Exception
	{
		startFrame();
		assertEquals( StateMachine.BOARD_LOADED, stateAfterStart );
		assertEquals( 61823810848L, Barricade.currentSkin.getChecksum() );
		PlayBoard playBoard = Barricade.menuBar.getPlayBoard();
		assertEquals( "Invigorated", playBoard.getBoard().getName() );
		// The board's preferred width is its column count times the current skin's cell size.
		assertEquals( playBoard.getBoard().getWidth() * Barricade.currentSkin.getCellSize(), playBoard.getPreferredSize().width );
	}

	@Test
	public void fourBotsPlayToAWinner() throws Exception
	{
		startFrame();
		// These options are static, so they stay set for every later test in the same JVM.
		Barricade.botMovesSpeed = 1;
		Barricade.soundEffectsOption = false;
		// With teams `{0, 1, 0, 1}`, players 0 and 2 form team 0 and players 1 and 3 form team 1.
		Game game = newGame( Game.BOT, 4, new int[] { 0, 1, 0, 1 } );
		onEdt( () -> {
			stateMachine().startGame( game );
			return( null );
		} );
		assertTrue( eventually( () -> stateMachine().getCurrentState() == StateMachine.GAME_OVER ) );
		assertTrue( game.getWinner() >= 0 );
		// the winner's team mate has won with him
		int team = game.getWinner() % 2;
		assertTrue( onEdt( () -> Barricade.stateBar.getText() ).contains( game.getName( team ) + ", " + game.getName( team + 2 ) ) );
	}

	@Test
	public void humanPlaysByClicksAndSavedGameContinues() throws Exception
	{
		startFrame();
		Barricade.automaticDiceOption = false;
		Barricade.soundEffectsOption = false;
		File file = temp.newFile();
		Game game = newGame( Game.HUMAN, 2, null );
		onEdt( () -> {
			stateMachine().startGame( game );
			assertEquals( StateMachine.MUST_ROLL, stateMachine().getCurrentState() );

			// roll with the die, then move the first legal move by picking its pawn and target
			press( Barricade.dicePanel, 1, 1 );
			assertEquals( StateMachine.MUST_MOVE, stateMachine().getCurrentState() );
			// A legal move holds its pawn cell at index 0 and its target at index 1.
			int[] move = game.getLegalMoves().get( 0 );
			// Pressing the target before a pawn is picked must not end the turn, so player 0 is
			// still current.
			pressCell( move[ 1 ] );
			assertEquals( 0, game.getCurrentPlayer() );
			pressCell( move[ 0 ] );
			pressCell( move[ 1 ] );
			assertTrue( StateMachine.hasPawn( game, 0, move[ 1 ] ) );
			assertEquals( StateMachine.MUST_ROLL, stateMachine().getCurrentState() );
			assertEquals( 1, game.getCurrentPlayer() );

			// saved after the roll, loaded after another game started: the move is still due
			press( Barricade.dicePanel, 1, 1 );
			// The die value and game counter are recorded before saving, to compare after the
			// load.
			int die = game.getDieValue(), games = Barricade.localGameNumber;
			Barricade.menuBar.saveGame( file );
			stateMachine().startGame( newGame( Game.HUMAN, 2, null ) );
			Barricade.menuBar.loadGame( file );
			// After the extra game and the load, the counter must be exactly one above its value
			// at save time.
			assertEquals( games + 1, Barricade.localGameNumber );
			assertEquals( StateMachine.MUST_MOVE, stateMachine().getCurrentState() );
			assertEquals( 1, Barricade.game.getCurrentPlayer() );
			assertEquals( die, Barricade.game.getDieValue() );
			assertTrue( StateMachine.hasPawn( Barricade.game, 0, move[ 1 ] ) );
			return( null );
		} );

		// past the unregistered limit, Load is refused and the loaded game goes on
		Game loaded = Barricade.game;
		// With the counter set to its maximum, a further load must be refused.
		Barricade.localGameNumber = Barricade.MAX_LOCAL_GAME_NUMBER;
		// `loadGame` runs on the event dispatch thread from the helper thread of `shownMessage`,
		// so the modal message can be read and closed here.
		assertEquals( Barricade.messages.getString( "menu_local_games_limit_msg" ), shownMessage( () -> onEdt( () -> {
			Barricade.menuBar.loadGame( file );
			return( null );
		} ) ) );
		// The refused load must leave the very same `Game` object in place.
		assertSame( loaded, Barricade.game );
		assertEquals( StateMachine.MUST_MOVE, state() );
	}
}
