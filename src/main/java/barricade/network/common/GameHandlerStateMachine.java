package barricade.network.common;

/**
 * States of a game on the game server.
 */
public class GameHandlerStateMachine {

	public static final byte INITIALIZING = 0;   // created, players joining
	public static final byte PLAYING = 1;        // started
	public static final byte OVER = 2;           // a winner is known

	private static final String [] NAMES = { "initializing", "playing", "over" };

	public static String stateToString ( byte state ) {
		return ( state >= 0 && state < NAMES.length ) ? NAMES [ state ] : "unknown (" + state + ")";
	}

}
