package barricade;

import barricade.core.Game;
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

	// TODO skeleton: owned by the main frame part
	/** Start a game in the main frame: sets Barricade.game, then the next state. */
	public void startGame( Game game )
	{
	}

	/** A local player's or local bot's action: sent to the server in a network game, else applied. */
	public void playAction( int kind, int a, int b )
	{
	}

	/** Apply an action to Barricade.game (local, or replayed from the server), then the next state. */
	public void applyAction( int kind, int a, int b )
	{
	}

	/** Go to the state the current game calls for. */
	public void nextState()
	{
	}
}
