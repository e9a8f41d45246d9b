package barricade.network.client;

import java.io.IOException;

import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;

/**
* Client side of the game protocol: connects, sends, and reads on its own
* thread, handing each message to its listener on the Swing thread.
*/
public class GameClient
{
    /**
    * Receives what the server sends, on the Swing thread.
    */
    public interface Listener
    {
        void messageReceived(NetworkGameMsg msg);

        /** The connection ended without disconnect() being called. */
        void connectionLost();
    }

    // TODO skeleton: owned by the network server part
    public GameClient(String host, int port, Listener listener)
    {
    }

    /**
    * Opens the connection and sends the connect message; returns the server's
    * answer, ACCEPT or REFUSE. After ACCEPT, the reader thread delivers the
    * following messages to the listener.
    */
    public CommandMsg connect(String userName, String accessPassword, String adminPassword)
        throws IOException
    {
        return null;
    }

    public void send(NetworkGameMsg msg)
    {
    }

    /**
    * Tells the server and closes the connection.
    */
    public void disconnect()
    {
    }

    /** This client's id on the server, from the ACCEPT message. */
    public String getClientId()
    {
        return null;
    }
}
