package barricade.network.client;

import static org.junit.Assert.assertEquals;

import barricade.Barricade;
import barricade.network.common.GameInfo;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.TopologyMsg;
import barricade.network.server.GameServer;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
* Two clients on a loopback server: refusal reasons and the relay of a game's actions.
*/
public class NetworkRelayTest
{
    private GameServer server;
    private final List<GameClient> clients = new ArrayList<GameClient>();

    private String startServer(String accessPassword) throws Exception
    {
        if (Barricade.logger == null)
            Barricade.logger = Logger.getLogger("test");
        if (Barricade.messages == null)
            Barricade.messages = new PropertyResourceBundle(new FileInputStream("resources/locales/messages_en.properties"));
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        server = new GameServer(Barricade.logger, false, false, false, false, port, Barricade.PROGRAM_VERSION, false,
            accessPassword, null, "test", "welcome", null, null, 0, 0);
        server.start();
        return String.valueOf(port);
    }

    private GameClient client(String port, BlockingQueue<NetworkGameMsg> queue)
    {
        GameClient client = new GameClient("localhost", Integer.parseInt(port), new GameClient.Listener()
        {
            public void messageReceived(NetworkGameMsg msg) { queue.add(msg); }
            public void connectionLost() { }
        });
        clients.add(client);
        return client;
    }

    private static NetworkGameMsg next(BlockingQueue<NetworkGameMsg> queue) throws InterruptedException
    {
        NetworkGameMsg msg = queue.poll(5, TimeUnit.SECONDS);
        if (msg == null)
            throw new AssertionError("no message from the server");
        return msg;
    }

    /** Waits for a topology whose single game has a number of human players. */
    private static GameInfo game(BlockingQueue<NetworkGameMsg> queue, int humans) throws InterruptedException
    {
        while (true)
        {
            NetworkGameMsg msg = next(queue);
            if (msg instanceof TopologyMsg && ((TopologyMsg) msg).getGames().size() == 1
                && ((TopologyMsg) msg).getGames().get(0).getNHumanPlayingPlayers() == humans)
                return ((TopologyMsg) msg).getGames().get(0);
        }
    }

    /** The next START or ACTION, as "type field...". */
    private static String command(BlockingQueue<NetworkGameMsg> queue) throws InterruptedException
    {
        while (true)
        {
            NetworkGameMsg msg = next(queue);
            if (msg instanceof CommandMsg && ((CommandMsg) msg).getType() >= CommandMsg.START)
            {
                CommandMsg command = (CommandMsg) msg;
                return command.getType() + " " + command.getField(0) + " " + command.getField(1) + " " + command.getField(2);
            }
        }
    }

    @After
    public void tearDown()
    {
        for (GameClient client : clients)
            client.disconnect();
        if (server != null)
            server.stop(false);
    }

    @Test
    public void actionsReachEveryPlayerInOneOrder() throws Exception
    {
        String port = startServer(null);
        BlockingQueue<NetworkGameMsg> creatorQueue = new LinkedBlockingQueue<NetworkGameMsg>();
        BlockingQueue<NetworkGameMsg> joinerQueue = new LinkedBlockingQueue<NetworkGameMsg>();
        GameClient creator = client(port, creatorQueue);
        GameClient joiner = client(port, joinerQueue);
        assertEquals(CommandMsg.ACCEPT, creator.connect("alice", null, null).getType());
        assertEquals(CommandMsg.ACCEPT, joiner.connect("bob", null, null).getType());

        // create with two human slots, join, start
        creator.send(new CommandMsg(CommandMsg.CREATE_GAME, "g", "", 2719687523L, 0, 0, 0, -1, 0, 1,
            1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        String gameId = game(joinerQueue, 1).getGameId();
        joiner.send(new CommandMsg(CommandMsg.JOIN, gameId, 1, ""));
        game(creatorQueue, 2);
        creator.send(new CommandMsg(CommandMsg.START, gameId, 0));
        for (int value = 1; value <= 5; value++)
            creator.send(new CommandMsg(CommandMsg.ACTION, 0, value, 9 - value));

        // both see the start then the actions in the order sent, the sender its echo
        for (BlockingQueue<NetworkGameMsg> queue : List.of(creatorQueue, joinerQueue))
        {
            assertEquals(CommandMsg.START + " " + gameId + " 0 ", command(queue));
            for (int value = 1; value <= 5; value++)
                assertEquals(CommandMsg.ACTION + " 0 " + value + " " + (9 - value), command(queue));
        }
    }

    @Test
    public void wrongAccessPasswordIsRefusedWithItsReason() throws Exception
    {
        String port = startServer("secret");
        CommandMsg answer = client(port, new LinkedBlockingQueue<NetworkGameMsg>()).connect("alice", "wrong", null);
        assertEquals(CommandMsg.REFUSE, answer.getType());
        assertEquals("refused_bad_access_password", answer.getField(0));
    }
}
