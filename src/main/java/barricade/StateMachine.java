package barricade;

import barricade.core.Board;
import barricade.core.Game;

import java.util.stream.IntStream;

import tools.gui.mvc.StateKeeper;

/******************************************************************************
 * 
 * Game states of the main frame; picks the next state after each action.
 * 
 ******************************************************************************/

public class StateMachine extends StateKeeper
{
	public static final int NO_BOARD = 0;
	public static final int BOARD_LOADED = 1;
	public static final int MUST_ROLL = 2;
	public static final int MUST_MOVE = 3;
	public static final int MUST_PLACE_BARRICADE = 4;
	public static final int OTHER_PLAYS = 5;
	public static final int GAME_OVER = 6;

	/** Start a game in the main frame: sets Barricade.game, then the next state. */
	public void startGame( Game game )
	{
		Barricade.game = game;
		Barricade.menuBar.getPlayBoard().setBoard( game.getBoard() );
		nextState();
	}

	/** A local player's or local bot's action: sent to the server in a network game, else applied. */
	public void playAction( int kind, int a, int b )
	{
		if ( Barricade.networkGame )
		{
			NetworkGame.sendAction( kind, a, b );
			Barricade.barricade.enableNetworkReplayMode();
		}
		else
		{
			applyAction( kind, a, b );
		}
	}

	/**************************************************************************
	 * Apply an action to Barricade.game (local, or replayed from the server),
	 * play its sound, then go to the next state.
	 **************************************************************************/

	public void applyAction( int kind, int a, int b )
	{
		Game game = Barricade.game;

		// a move ending on another player's pawn sends it home
		boolean capture = false;
		for ( int player = 0; player < Board.MAX_PLAYERS; player++ )
			capture |= kind == Game.MOVE && hasPawn( game, player, b );
		game.apply( kind, a, b );

		// sound of the action
		String[] sounds = { Barricade.DICE_SOUND, capture ? Barricade.PLAYER_PAWN_BACK_HOME_SOUND
				: Barricade.PAWN_ACTION_SOUND, Barricade.STONE_PAWN_PLACED_SOUND, null };
		sound( game.getWinner() >= 0 ? Barricade.WON_SOUND : sounds[ kind ] );
		nextState();
	}

	/**************************************************************************
	 * Go to the state the current game calls for.
	 **************************************************************************/

	public void nextState()
	{
		Game game = Barricade.game;
		if ( game.getPhase() == Game.PHASE_OVER )
		{
			// the game's creator tells the server
			if ( Barricade.networkGame )
				NetworkGame.reportGameOver( game.getWinner() );
			setState( GAME_OVER );
			return;
		}

		// a human of this program acts, others are waited for
		int player = game.getCurrentPlayer();
		boolean local = Barricade.networkGame ? NetworkGame.isLocalHuman( player ) : game.getType( player ) == Game.HUMAN;
		setState( local ? MUST_ROLL + game.getPhase() : OTHER_PLAYS );
	}

	/** Player has a pawn on the cell (at home: the house cell). */
	public static boolean hasPawn( Game game, int player, int cell )
	{
		return( IntStream.of( game.getPawns( player ) ).anyMatch( c -> c == cell ) );
	}

	/** Play a sound effect when they are on; null plays nothing. */
	public static void sound( String id )
	{
		if ( id != null && Barricade.soundEffectsOption )
			Barricade.soundManager.play( id );
	}
}
