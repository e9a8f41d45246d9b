/*
 * Serves one socket connection on its own daemon thread. The first framed message must be a
 * connect accepted by GameServer.connect, and every later message goes to GameServer.handle until
 * a read fails. GameServer and GameHandler set the package-visible fields such as state, game and
 * userName. Closing the socket makes the blocked read throw, which ends the loop, and the finally
 * block then drops the client from the server.
 */
package barricade.network.server;

import barricade.Barricade;
import barricade.network.common.ClientInfo;
import barricade.network.common.GameClientStateMachine;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import tools.ProgramVersion;

/**
* One client of the game server, read on its own thread.
*/
class ClientHandler extends Thread
{
    /**
     * Address plus remote port, so two connections from one address still get different ids.
     */
    final String clientId;
    final String address;
    String userName = "";
    boolean admin;
    byte state = GameClientStateMachine.CONNECTED;
    GameHandler game;
    ProgramVersion version;
    private String hostName;
    private String locale;
    private boolean registered;
    private final GameServer server;
    private final Socket socket;
    /**
     * Set in run before the connect message is read, so the ACCEPT or REFUSE reply can be written.
     */
    private DataOutputStream out;

    ClientHandler(GameServer server, Socket socket)
    {
        this.server = server;
        this.socket = socket;
        address = socket.getInetAddress().getHostAddress();
        clientId = address + ":" + socket.getPort();
        setName("Client " + clientId);
        setDaemon(true);
    }

    /**
    * Reads the connect message, then every message until the connection ends.
    */
    public void run()
    {
        try
        {
            // The name lookup runs here, on the client's own thread, so a slow lookup does not
            // hold up the accepting thread.
            hostName = socket.getInetAddress().getCanonicalHostName();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // A message that is not a CommandMsg throws ClassCastException, which is caught below
            // and ends the connection like any read error.
            if (!server.connect(this, (CommandMsg) NetworkGameMsg.read(in)))
                return;
            while (true)
                server.handle(this, (CommandMsg) NetworkGameMsg.read(in));
        }
        catch (Exception exception)
        {
            Barricade.logger.fine("Client " + clientId + " gone : " + exception);
        }
        finally
        {
            // Closing first, then removeClient, which does nothing for a client that was refused
            // and never added.
            close();
            server.removeClient(this);
        }
    }

    /**
    * Takes the fields of the connect message.
    */
    void setUp(CommandMsg connect, boolean admin)
    {
        // Connect fields: 0 user name, 1 version text, 2 locale, 3 registered flag (1 means
        // registered); getField gives "" when a field is missing.
        userName = connect.getField(0);
        locale = connect.getField(2);
        registered = connect.getInt(3) == 1;
        this.admin = admin;
        try
        {
            // Unparsable version text falls back to the current program version.
            version = ProgramVersion.parse(connect.getField(1));
        }
        catch (IllegalArgumentException exception)
        {
            version = Barricade.CURRENT_VERSION;
        }
    }

    ClientInfo getClientInfo()
    {
        return new ClientInfo(clientId, hostName, userName, state, admin, locale, registered, version);
    }

    void send(NetworkGameMsg msg)
    {
        try
        {
            // write locks the stream while it writes, so frames sent from several threads do not
            // interleave.
            msg.write(out);
        }
        catch (IOException exception)
        {
            // A failed write closes the socket, so the reading thread ends and cleans up.
            close();
        }
    }

    void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException exception)
        {
        }
    }
}
