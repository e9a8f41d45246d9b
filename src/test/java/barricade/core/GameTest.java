/*
 * Exercises the game rules through `apply(kind, a, b)` on small boards loaded with
 * `BoardTest.board`: rolling, moving, passing, placing barricades, capturing, winning, teams and
 * six plays again. It also checks the bot choices at levels 1 and 2, and that bots of each level
 * finish a game with legal actions only. `game` seats four bots sharing one level. `assertIllegal`
 * requires an `IllegalArgumentException` and an unchanged phase.
 */
package barricade.core;

import static barricade.core.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class GameTest
{
	private static Game game( Board board, boolean[] playing, int[] teams, boolean sixPlaysAgain, int level )
	{
		int[] levels = new int[ 4 ];
		Arrays.fill( levels, level );
		return( new Game( board, playing, new int[] { BOT, BOT, BOT, BOT }, levels, new String[] { "a", "b", "c", "d" },
				teams, 0, sixPlaysAgain ) );
	}

	/** Ring 8-9-10-11-7-3-2-1-0(goal)-4, houses 13 (a) and 15 (b), barricade on 10, 1 protected. */
	private static Game ringGame( boolean sixPlaysAgain ) throws Exception
	{
		// The grid is 4 wide: row 0 is cells 0–3, and the houses are 13 and 15.
		return( game( BoardTest.board( "name=Ring", "Gxoo", "o..o", "ooBo", ".a.b" ),
				new boolean[] { true, true, false, false }, null, sixPlaysAgain, 0 ) );
	}

	private static void assertIllegal( Game game, int kind, int a, int b )
	{
		int phase = game.getPhase();
		try
		{
			game.apply( kind, a, b );
			fail( "legal: " + kind + " " + a + " " + b );
		}
		catch ( IllegalArgumentException e )
		{
			assertEquals( phase, game.getPhase() );
		}
	}

	private static void play( Game game, int roll, int from, int to )
	{
		// `play` rolls, then passes when `from` is negative and moves otherwise.
		game.apply( ROLL, roll, 0 );
		if ( from < 0 )
			game.apply( PASS, 0, 0 );
		else
			game.apply( MOVE, from, to );
	}

	@Test
	public void movesCapturesBarricadesAndGoal() throws Exception
	{
		Game g = ringGame( false );
		// Moving before a roll and rolling 7 are both refused.
		assertIllegal( g, MOVE, 13, 9 );
		assertIllegal( g, ROLL, 7, 0 );
		// leaving the house is the first step; exact steps
		g.apply( ROLL, 1, 0 );
		assertEquals( "[9]", g.getTargets( 13 ).toString() );
		// House 15 belongs to player 1, so player 0 has no targets from it.
		assertTrue( g.getTargets( 15 ).isEmpty() );
		assertIllegal( g, MOVE, 13, 8 );
		g.apply( MOVE, 13, 9 );
		play( g, 1, 15, 11 );
		g.apply( ROLL, 3, 0 );
		// never a cell twice (9-8-9-10), never through a barricade (9-10-11); pawns passed over
		assertEquals( "[0]", g.getTargets( 9 ).toString() );
		// A roll of 3 takes 9-8-4-0 to the goal and 13-9-8-4 to cell 4.
		assertEquals( "[4]", g.getTargets( 13 ).toString() );
		// pass although moves exist
		g.apply( PASS, 0, 0 );
		assertEquals( 1, g.getCurrentPlayer() );
		g.apply( ROLL, 2, 0 );
		assertEquals( "[3]", g.getTargets( 11 ).toString() );
		// Rolling 2 from 11 gives 11-7-3. From house 15 it gives 15-11-10, onto the barricade, or
		// 15-11-7.
		assertEquals( "[10, 7]", g.getTargets( 15 ).toString() );
		// ending on a barricade takes it
		g.apply( MOVE, 15, 10 );
		assertEquals( PHASE_BARRICADE, g.getPhase() );
		assertFalse( g.hasBarricade( 10 ) );
		// The refused cells are the goal 0, the protected 1, the empty 5, cell 9 holding a pawn,
		// cell 10 holding a pawn, the house 13, and -1 and 16, which are off the 16-cell board.
		for ( int cell : new int[] { 0, 1, 5, 9, 10, 13, -1, 16 } )
			assertIllegal( g, BARRICADE, cell, 0 );
		assertTrue( g.canPlaceBarricade( 2 ) );
		// expert: on the shortest path of the opponent pawn nearest the goal (9-8-4-0)
		assertArrayEquals( new int[] { BARRICADE, 8, 0 }, g.chooseBotAction( 2, new Random() ) );
		g.apply( BARRICADE, 8, 0 );
		// a saved game goes on after loading
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream( bytes ).writeObject( g );
		// The game is serialized and read back, and play continues on the copy.
		g = (Game) new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
		assertTrue( g.hasBarricade( 8 ) );
		assertEquals( 0, g.getCurrentPlayer() );
		// capture sends the pawn home
		g.apply( ROLL, 2, 0 );
		// intermediate: nearest the goal; expert: the capture nearest the goal
		assertArrayEquals( new int[] { MOVE, 13, 8 }, g.chooseBotAction( 1, new Random() ) );
		assertArrayEquals( new int[] { MOVE, 13, 10 }, g.chooseBotAction( 2, new Random() ) );
		// Cell 8 now holds a barricade, so from 9 only the way over the pawn on 10 to 11 is open.
		assertEquals( "[11]", g.getTargets( 9 ).toString() );
		g.apply( MOVE, 9, 11 );
		// Of player 1's five pawns, the one that stood on 11 is back in house 15 and the one on 10
		// stays.
		assertArrayEquals( new int[] { 15, 10, 15, 15, 15 }, g.getPawns( 1 ) );
		play( g, 1, -1, 0 );
		// the goal wins
		play( g, 5, 11, 0 );
		assertEquals( PHASE_OVER, g.getPhase() );
		assertEquals( 0, g.getWinner() );
		assertIllegal( g, ROLL, 1, 0 );
	}

	@Test
	public void sixPlaysAgain() throws Exception
	{
		for ( boolean again : new boolean[] { false, true } )
		{
			Game g = ringGame( again );
			// A roll of 6 followed by a pass keeps the same player only when six plays again.
			play( g, 6, -1, 0 );
			assertEquals( again ? 0 : 1, g.getCurrentPlayer() );
			play( g, 5, -1, 0 );
			assertEquals( again ? 1 : 0, g.getCurrentPlayer() );
		}
	}

	@Test
	public void teamMates() throws Exception
	{
		// The board is 6 wide with houses a=7, b=9, c=11; teams `{0, 1, 0, 1}` put a and c
		// together.
		Board board = BoardTest.board( "name=Line", "Gooooo", ".a.b.c" );
		Game g = game( board, new boolean[] { true, true, true, false }, new int[] { 0, 1, 0, 1 }, false, 2 );
		play( g, 1, 7, 1 );
		play( g, 1, 9, 3 );
		// a team mate's pawn can't be taken, an opponent's can
		g.apply( ROLL, 5, 0 );
		assertTrue( g.getLegalMoves().isEmpty() );
		assertArrayEquals( new int[] { PASS, 0, 0 }, g.chooseBotAction( 2, new Random() ) );
		g.apply( PASS, 0, 0 );
		play( g, 1, 1, 0 );
		// Player 0 reaches the goal, and the team mate counts as a winner too.
		assertEquals( 0, g.getWinner() );
		assertTrue( g.isWinner( 2 ) );
		assertFalse( g.isWinner( 1 ) );
	}

	@Test
	public void botsOfEachLevelPlayLegallyToTheEnd() throws Exception
	{
		Board board = BoardTest.board( "name=Bots", "...G...", "oooBooo", "o..x..o", "oBoooBo", "o.o.o.o", "ooooooo",
				"a.b.c.d" );
		// A seeded `Random` makes the bot games repeatable; each level gets at most 100000 actions
		// to reach a winner.
		Random random = new Random( 1 );
		for ( int level = 0; level < 3; level++ )
		{
			Game g = game( board, new boolean[] { true, true, true, true }, null, false, level );
			for ( int i = 0; i < 100000 && g.getWinner() < 0; i++ )
			{
				int[] action = g.chooseBotAction( level, random );
				// A bot may pass only when it has no legal move.
				if ( action[ 0 ] == PASS )
					assertTrue( g.getLegalMoves().isEmpty() );
				g.apply( action[ 0 ], action[ 1 ], action[ 2 ] );
			}
			assertTrue( "level " + level, g.getWinner() >= 0 );
		}
	}
}
