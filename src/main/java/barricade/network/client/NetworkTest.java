package barricade.network.client;

/**
* Network test mode: plays a network game without a hand on the keyboard.
*/
public class NetworkTest
{
    // TODO skeleton: owned by the network client part
    /**
    * Creates a game, waits for the humans, starts it.
    */
    public static void startGameAdminManager()
    {
    }

    /**
    * Joins the first open game.
    */
    public static void startGameClientManager()
    {
    }
}
