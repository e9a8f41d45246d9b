/*
 * Starts real GameServer instances on loopback ports and connects GameClient instances to them
 * through the inner Client class, which queues each received message so a test can block up to
 * five seconds for one matching a condition. Servers made by start and clients that finish
 * connecting are kept in two lists that tearDown walks to disconnect clients, shut servers down
 * and turn JDBC stats off. setUpProgram loads the English messages and fixes the RMI host name
 * once before all tests. The tests cover refusals at connection, banning, game creation, joining
 * and action relay with an in-memory H2 stats database, and the JMX management service with mail
 * sent to a GreenMail SMTP server.
 */
package barricade.network.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import barricade.Barricade;
import barricade.network.client.GameClient;
import barricade.network.common.GameInfo;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.TopologyMsg;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.FileInputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest
{
    /**
     * Filled by start so tearDown can shut every started server down.
     */
    private final List<GameServer> servers = new ArrayList<GameServer>();
    private final List<Client> clients = new ArrayList<Client>();

    /** A game client keeping what it receives. */
    private class Client implements GameClient.Listener
    {
        /**
         * A thread-safe queue, so await can block on messages added through messageReceived.
         */
        final BlockingQueue<NetworkGameMsg> received = new LinkedBlockingQueue<NetworkGameMsg>();
        final GameClient client;
        final CommandMsg answer;

        Client(GameServer server, String name, String access) throws Exception
        {
            client = new GameClient("127.0.0.1", server.getPort(), this);
            // The answer is kept whether the server accepted or refused; a client is listed only
            // if connect returned without throwing.
            answer = client.connect(name, access, "admin");
            clients.add(this);
        }

        public void messageReceived(NetworkGameMsg msg) { received.add(msg); }
        public void connectionLost() { }

        /** Waits for a message matching the condition. */
        NetworkGameMsg await(Predicate<NetworkGameMsg> condition) throws Exception
        {
            // Messages that do not match are dropped, so a later await only sees what arrives
            // after the match; each poll waits up to five seconds.
            for (NetworkGameMsg msg; (msg = received.poll(5, TimeUnit.SECONDS)) != null; )
                if (condition.test(msg))
                    return msg;
            throw new AssertionError("message not received");
        }

        CommandMsg await(byte type) throws Exception
        {
            return (CommandMsg) await(msg -> msg instanceof CommandMsg && ((CommandMsg) msg).getType() == type);
        }

        GameInfo awaitGame(Predicate<GameInfo> condition) throws Exception
        {
            // Waits for a topology listing a matching game and returns the first such game from
            // that same message.
            TopologyMsg msg = (TopologyMsg) await(m -> m instanceof TopologyMsg
                && ((TopologyMsg) m).getGames().stream().anyMatch(condition));
            return msg.getGames().stream().filter(condition).findFirst().get();
        }
    }

    @BeforeClass
    public static void setUpProgram() throws Exception
    {
        Barricade.logger = Logger.getLogger("test");
        // Relative path: tests must run from the project root for the English messages to be
        // found.
        try (FileInputStream in = new FileInputStream("resources/locales/messages_en.properties"))
        {
            Barricade.messages = new PropertyResourceBundle(in);
        }
        // Standard RMI property naming the host written into remote stubs, so the JMX connector
        // reaches the service through 127.0.0.1.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    @After
    public void tearDown()
    {
        clients.forEach(client -> client.client.disconnect());
        servers.forEach(server -> server.shutdown(true));
        // Only gamesAreSeenInTopologyAndActionsRelayed turns stats on; resetting keeps other tests
        // from starting a stats manager.
        Barricade.maintainJdbcStats = false;
    }

    private GameServer start(int port, String access, String banFile, int maxClients, int maxGames)
        throws Exception
    {
        // Port 0 lets the system pick a free port, read back through getPort; with no access
        // password, null is passed as the server name, and tests expect the localized default name
        // then.
        GameServer server = new GameServer(Barricade.logger, true, false, false, false, port, "4.0.0",
            false, access, "admin", access == null ? null : "Name", "Welcome", banFile, "Granted",
            maxClients, maxGames);
        server.start();
        // Added only after start succeeds, so a server that failed to bind is not shut down again
        // in tearDown.
        servers.add(server);
        return server;
    }

    private static int freePort() throws Exception
    {
        // The socket is closed on return, so the port is free for the caller to bind next.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    private static String refusal(Client client)
    {
        // Field 0 of a REFUSE answer holds the refusal message key.
        return client.answer.getType() == CommandMsg.REFUSE ? client.answer.getField(0) : "accepted";
    }

    @Test
    public void accessIsRefusedOrGranted() throws Exception
    {
        // Holding the port open makes start fail with BindException; the AssertionError is not
        // caught, so an accepted start fails the test.
        try (ServerSocket used = new ServerSocket(0))
        {
            start(used.getLocalPort(), null, null, 0, 0);
            throw new AssertionError("port in use accepted");
        }
        catch (BindException expected)
        {
        }
        // With room for two clients: a wrong password is refused, ann enters, a second ann is
        // refused for the name, bob takes the second place and cid finds the server full, so
        // refused attempts do not take a place.
        GameServer server = start(0, "secret", null, 2, 0);
        assertEquals("refused_bad_access_password", refusal(new Client(server, "ann", "wrong")));
        Client ann = new Client(server, "ann", "secret");
        // The text before the field list is stripped; the fields echo the client id and the name,
        // welcome and granted texts passed to start.
        assertEquals("[" + ann.client.getClientId() + ", Name, Welcome, Granted, 1]",
            ann.answer.toString().replaceAll(".* \\[", "["));
        assertEquals("refused_name_in_use", refusal(new Client(server, "ann", "secret")));
        assertEquals("accepted", refusal(new Client(server, "bob", "secret")));
        assertEquals("refused_server_full", refusal(new Client(server, "cid", "secret")));
    }

    @Test
    public void bannedAddressesAreRefusedAndKept() throws Exception
    {
        Path banFile = Files.createTempFile("ban", ".txt");
        GameServer server = start(0, null, banFile.toString(), 0, 0);
        Client ann = new Client(server, "ann", null);
        assertEquals(Barricade.messages.getString("server_default_name"), ann.answer.getField(1));
        Client bob = new Client(server, "bob", null);
        // ann kicks bob; bob is told with an INFO message and his address ends up in the ban file.
        ann.client.send(new CommandMsg(CommandMsg.KICK, "bob", 1));
        assertEquals("kicked", bob.await(CommandMsg.INFO).getField(0));
        assertEquals("127.0.0.1\n", Files.readString(banFile));
        // A new server reading the same file refuses cid, whose address matches the banned one.
        assertEquals("refused_banned", refusal(new Client(start(0, null, banFile.toString(), 0, 0), "cid", null)));
        Files.delete(banFile);
    }

    @Test
    public void gamesAreSeenInTopologyAndActionsRelayed() throws Exception
    {
        Barricade.maintainJdbcStats = true;
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while the JVM runs, so the test
        // can query it through its own connection.
        Barricade.jdbcUrl = "jdbc:h2:mem:stats;DB_CLOSE_DELAY=-1";
        GameServer server = start(0, null, null, 0, 1);
        assertTrue(server.isJdbcStatsManagerEnabled());
        Client ann = new Client(server, "ann", null);
        Client bob = new Client(server, "bob", null);
        Client cid = new Client(server, "cid", null);
        // The server allows one game: cid creates one and leaves it, and the empty topology shows
        // it was removed, freeing the place for ann's game.
        cid.client.send(new CommandMsg(CommandMsg.CREATE_GAME, "Other", "", 42));
        cid.awaitGame(info -> info.getName().equals("Other"));
        cid.client.send(new CommandMsg(CommandMsg.LEAVE, "1"));
        cid.await(msg -> msg instanceof TopologyMsg && ((TopologyMsg) msg).getGames().isEmpty());
        ann.client.send(new CommandMsg(CommandMsg.CREATE_GAME, "Game", "", 42, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, 0));
        // The test expects ann in slot 0 and a bot named Bot 3 in slot 2 of the game her command
        // created.
        GameInfo game = bob.awaitGame(info -> info.getName().equals("Game"));
        assertEquals(ann.client.getClientId(), game.getPlayer(0).getClientId());
        assertEquals("Bot 3", game.getPlayer(2).getName());
        bob.client.send(new CommandMsg(CommandMsg.JOIN, game.getGameId(), 1, ""));
        // Slot -1 makes cid a spectator, while bob applies for slot 1.
        cid.client.send(new CommandMsg(CommandMsg.JOIN, game.getGameId(), -1, ""));
        game = ann.awaitGame(info -> info.isSpectator(cid.client.getClientId())
            && info.findApplierSlot(bob.client.getClientId()) == 1);
        // The single game place is now taken, so the second creation is answered with an INFO
        // refusal.
        cid.client.send(new CommandMsg(CommandMsg.CREATE_GAME, "Other", "", 42));
        assertEquals("refused_max_games", cid.await(CommandMsg.INFO).getField(0));
        ann.client.send(new CommandMsg(CommandMsg.START, game.getGameId(), 0));
        bob.await(CommandMsg.START);
        bob.client.send(new CommandMsg(CommandMsg.ACTION, 0, 5, 0));
        ann.client.send(new CommandMsg(CommandMsg.ACTION, 1, 20, 25));
        Set<String> orders = new HashSet<String>();
        for (Client client : List.of(ann, bob, cid))
            orders.add(client.await(CommandMsg.ACTION).getField(1) + client.await(CommandMsg.ACTION).getField(1));
        // Either order is allowed, but the set must hold one entry, so all three clients saw the
        // same order.
        assertTrue(orders.equals(Set.of("520")) || orders.equals(Set.of("205")));
        try (ResultSet rows = DriverManager.getConnection(Barricade.jdbcUrl).createStatement()
            .executeQuery("SELECT (SELECT COUNT(*) FROM connections), players FROM games"))
        {
            assertTrue(rows.next());
            // Three connections are recorded and the game row counts three players.
            assertEquals("3 3", rows.getInt(1) + " " + rows.getInt(2));
        }
        bob.client.disconnect();
        // After bob disconnects, the next topology with one human playing must show the game in
        // state 1.
        game = ann.awaitGame(info -> info.getNHumanPlayingPlayers() == 1);
        assertEquals(1, game.getState());
    }

    @Test
    public void managementServiceShowsTheServerAndMailsNotifications() throws Exception
    {
        // The mailer settings below are static and read by the server, so they are set before
        // start.
        GreenMail smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", "smtp"));
        smtp.start();
        Barricade.standAloneServerNotifMailerFromEmailAddress = "server@example.com";
        Barricade.standAloneServerNotifMailerFromEmailName = "Server";
        Barricade.standAloneServerNotifMailerToEmailAddress = "admin@example.com";
        Barricade.standAloneServerNotifMailerSmtpServerAddress = "127.0.0.1";
        Barricade.standAloneServerNotifMailerSmtpServerPort = smtp.getSmtp().getPort();
        GameServer server = start(0, null, null, 0, 0);
        try (ServerSocket used = new ServerSocket(0))
        {
            // A port that is already bound must make startMBeanServer throw BindException.
            server.startMBeanServer(used.getLocalPort(), false);
            throw new AssertionError("port in use accepted");
        }
        catch (BindException expected)
        {
        }
        // Returns the service URL that the JMX connector uses below.
        String url = server.startMBeanServer(freePort(), true);
        new Client(server, "ann", null);
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url)))
        {
            assertEquals(1, connector.getMBeanServerConnection().getAttribute(
                new ObjectName("barricade:type=GameServer"), "ClientCount"));
        }
        try
        {
            // Waits up to ten seconds for the mail sent when ann connected.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            assertTrue(smtp.getReceivedMessages()[0].getSubject()
                .startsWith("Alert: [Barricade Notification Id 1] barricade.client.connected"));
        }
        finally
        {
            // Stopped in finally so the SMTP port is released even when an assertion fails.
            smtp.stop();
        }
    }
}
