package barricade;

import java.awt.Component;

/******************************************************************************
 * 
 * Network play from the main frame: connection, network game start and actions.
 * 
 ******************************************************************************/

public class NetworkGame
{
	// TODO skeleton: owned by the network client part
	/** Connect as playerName and open the lobby; a refusal is shown to the user. */
	public static void connectToServer( Component parent, String playerName, String host, int port,
			String accessPassword, String adminPassword )
	{
	}

	/** Player p of the current network game is this client's own human player. */
	public static boolean isLocalHuman( int player )
	{
		return( false );
	}

	/** Player p is played by this client's bot rules (bots of the game's creator; own player in network test mode). */
	public static boolean isLocalBot( int player )
	{
		return( false );
	}

	/** Send a local action to the server; it is applied when the server's echo comes back. */
	public static void sendAction( int kind, int a, int b )
	{
	}

	/** Network > Connect to server: the connect dialog, then connectToServer. */
	public static void displayConnectDialog()
	{
	}

	/** Network > Create server: the create server dialog, then start a local server and connect to it. */
	public static void displayCreateServerDialog()
	{
	}

	/** Network > Disconnect: tell the server, close the lobby, back to local play. */
	public static void disconnect()
	{
	}

	/** Tell the server the current network game is over (sent by the game's creator). */
	public static void reportGameOver( int winner )
	{
	}
}
