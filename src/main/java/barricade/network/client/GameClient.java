package barricade.network.client;

import barricade.Barricade;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.SwingUtilities;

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

    private final String host;
    private final int port;
    private final Listener listener;
    private Socket socket;
    private DataOutputStream out;
    private String clientId;
    private volatile boolean closing;

    public GameClient(String host, int port, Listener listener)
    {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
    * Opens the connection and sends the connect message; returns the server's
    * answer, ACCEPT or REFUSE. After ACCEPT, the reader thread delivers the
    * following messages to the listener.
    */
    public CommandMsg connect(String userName, String accessPassword, String adminPassword)
        throws IOException
    {
        socket = new Socket(host, port);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        send(new CommandMsg(CommandMsg.CONNECT, userName, Barricade.PROGRAM_VERSION,
            Locale.getDefault(), Barricade.isRegistered ? 1 : 0,
            accessPassword == null ? "" : accessPassword, adminPassword == null ? "" : adminPassword));
        CommandMsg answer;
        try
        {
            answer = (CommandMsg) NetworkGameMsg.read(in);
        }
        catch (DataFormatException | ClassCastException exception)
        {
            socket.close();
            throw new IOException("Unexpected answer from server", exception);
        }
        if (answer.getType() != CommandMsg.ACCEPT)
        {
            socket.close();
            return answer;
        }
        clientId = answer.getField(0);
        Thread reader = new Thread(() -> read(in), "Game client reader");
        reader.setDaemon(true);
        reader.start();
        return answer;
    }

    private void read(DataInputStream in)
    {
        try
        {
            while (true)
            {
                NetworkGameMsg msg = NetworkGameMsg.read(in);
                SwingUtilities.invokeLater(() -> listener.messageReceived(msg));
            }
        }
        catch (IOException | DataFormatException exception)
        {
            if (!closing)
            {
                Barricade.logger.info("Connection to server lost : " + exception);
                SwingUtilities.invokeLater(listener::connectionLost);
            }
        }
    }

    public void send(NetworkGameMsg msg)
    {
        try
        {
            msg.write(out);
        }
        catch (IOException exception)
        {
            Barricade.logger.fine("Could not send " + msg + " : " + exception);
        }
    }

    /**
    * Tells the server and closes the connection.
    */
    public void disconnect()
    {
        closing = true;
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException exception)
        {
        }
    }

    /** This client's id on the server, from the ACCEPT message. */
    public String getClientId()
    {
        return clientId;
    }
}
