package barricade.network.server;

/**
* JMX interface of the game server.
*/
public interface GameServerMBean
{
    int getClientCount();
    int getGameCount();
    String getWelcomeMessage();
    void setWelcomeMessage(String welcomeMessage);

    /** Sends a message to every client. */
    void broadcastMessage(String message);

    /** Disconnects the client of that user name. */
    void kickUser(String userName);
}
