package barricade.network.common;

/**
 * States of a client on the game server.
 */
public class GameClientStateMachine {

	public static final byte CONNECTED = 0;   // in the lobby
	public static final byte JOINED = 1;      // holds a slot of a game not started
	public static final byte PLAYING = 2;     // plays a started game
	public static final byte WATCHING = 3;    // spectator of a game

	private static final String [] NAMES = { "connected", "joined", "playing", "watching" };

	public static String stateToString ( byte state ) {
		return ( state >= 0 && state < NAMES.length ) ? NAMES [ state ] : "unknown (" + state + ")";
	}

}
