/*
 * Runs the game server. An accept thread starts one ClientHandler per socket; a client's first
 * message goes through connect and later ones through handle. handle relays game actions directly
 * and carries out lobby commands under this object's lock, then resends the whole topology to
 * every client. The client list and game map are guarded by that lock, while each GameHandler
 * keeps its own slots and members. One daemon background thread declares the server to the servers
 * directory and maps the port by UPnP in start, and withdraws both in stop. Events go out as JMX
 * notifications, which startMBeanServer can expose through an RMI connector and a notification
 * mailer.
 */
package barricade.network.server;

import barricade.Barricade;
import barricade.network.common.ClientInfo;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.NetworkGameMsg;
import barricade.network.protocol.TopologyMsg;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.bitlet.weupnp.GatewayDevice;
import org.bitlet.weupnp.GatewayDiscover;

/**
* The game server: accepts clients, keeps games, relays their actions.
*/
public class GameServer extends NotificationBroadcasterSupport implements GameServerMBean
{
    /**
     * Names used to register the server and the mailer, and given as the source of every
     * notification.
     */
    private static final String MBEAN_NAME = "barricade:type=GameServer";
    private static final String MAILER_NAME = "barricade:type=NotificationMailer";

    private final Logger logger;
    private final boolean isPublic;
    private final boolean isLan;
    private final boolean useUpnp;
    /**
     * Not final because start replaces 0 with the port the socket actually got.
     */
    private int port;
    private final String accessPassword;
    private final String adminPassword;
    private final String name;
    /**
     * Volatile because setWelcomeMessage writes it without the lock while connect reads it.
     */
    private volatile String welcomeMessage;
    private final String accessGrantedMessage;
    private final int maxClients;
    private final int maxGames;
    private final BanManager banManager;
    /**
     * Holds only accepted clients.
     */
    private final List<ClientHandler> clients = new ArrayList<ClientHandler>();
    /**
     * Keyed by game id; insertion order keeps games in creation order in the topology.
     */
    private final Map<String, GameHandler> games = new LinkedHashMap<String, GameHandler>();
    /**
     * A single thread runs tasks in submission order, so the withdrawal tasks queued by stop run
     * after the declaration tasks queued by start.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor(task ->
    {
        Thread thread = new Thread(task, "Game server background");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Gives game ids "1", "2" and so on, never reused while this server lives.
     */
    private int gameCounter;
    /**
     * Sequence number of notifications, raised by emit.
     */
    private long sequence;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private JdbcStatsManager jdbc;
    private GatewayDevice gateway;
    private Registry registry;
    private MBeanServer mBeanServer;
    private JMXConnectorServer connector;
    private NotificationMailer mailer;

    /**
    * Creates a server; null name and messages take their default texts.
    */
    public GameServer(Logger logger, boolean standAlone, boolean isPublic, boolean isLan,
        boolean useUpnp, int port, String programVersion, boolean registered,
        String accessPassword, String adminPassword, String name, String welcomeMessage,
        String banFile, String accessGrantedMessage, int maxClients, int maxGames)
    {
        this.logger = logger;
        this.isPublic = isPublic;
        this.isLan = isLan;
        this.useUpnp = useUpnp;
        this.port = port;
        this.accessPassword = accessPassword;
        this.adminPassword = adminPassword;
        // A null value takes the localized default text under the given key.
        this.name = orDefault(name, "server_default_name");
        this.welcomeMessage = orDefault(welcomeMessage, "server_default_welcome_message");
        this.accessGrantedMessage = orDefault(accessGrantedMessage,
            "server_default_access_granted_message");
        this.maxClients = maxClients;
        this.maxGames = maxGames;
        banManager = new BanManager(banFile, logger);
    }

    private static String orDefault(String value, String key)
    {
        return value != null ? value : Barricade.messages.getString(key);
    }

    /**
     * A null or empty password means no check.
     */
    private static boolean isSet(String password)
    {
        return password != null && !password.isEmpty();
    }

    /**
    * Starts listening (port 0 takes a free port); a port in use throws BindException.
    */
    public void start() throws Exception
    {
        // With port 0 the system picks a free port, for example 51234, and port is updated so that
        // the directory and UPnP use the real one.
        serverSocket = new ServerSocket(port);
        port = serverSocket.getLocalPort();
        if (Barricade.maintainJdbcStats)
            jdbc = new JdbcStatsManager(Barricade.jdbcUrl, logger);
        acceptThread = new Thread(() ->
        {
            try
            {
                // The loop ends when stop closes the server socket and accept throws.
                while (true)
                    new ClientHandler(this, serverSocket.accept()).start();
            }
            catch (IOException exception)
            {
                logger.fine("Game server stops accepting clients : " + exception.getMessage());
            }
        }, "Game server");
        acceptThread.start();
        // Network calls run on the background thread, so start returns without waiting on them.
        if (isPublic || isLan)
            background.execute(() -> declare(true));
        if (useUpnp)
            background.execute(() -> mapPort(true));
    }

    /**
    * Declares this server to the servers directory or removes it from there.
    */
    private void declare(boolean add)
    {
        // For example, name "My server", port 4000, public only gives
        // action=declare&name=My+server&port=4000&public=1&lan=0.
        String query = add ? "action=declare&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
            + "&port=" + port + "&public=" + (isPublic ? 1 : 0) + "&lan=" + (isLan ? 1 : 0)
            : "action=remove&port=" + port;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                Barricade.PROGRAM_SERVERS_DIRECTORY_URL + "?" + query).openConnection();
            connection.setConnectTimeout(Barricade.HTTP_NETWORKING_TIMEOUT);
            connection.setReadTimeout(Barricade.HTTP_NETWORKING_TIMEOUT);
            // getResponseCode sends the request; only the status code is used, and the timeouts
            // bound the wait.
            logger.info("Servers directory " + query + " : " + connection.getResponseCode());
            connection.disconnect();
        }
        catch (IOException exception)
        {
            logger.warning("Servers directory " + query + " failed : " + exception);
        }
    }

    /**
    * Maps the port on the UPnP gateway (the barricade.upnpgateway description, or the one
    * discovered), or removes that mapping.
    */
    private void mapPort(boolean add)
    {
        try
        {
            if (add)
            {
                // When this property gives a gateway description location, discovery is skipped
                // and the local address is loopback.
                String location = System.getProperty("barricade.upnpgateway");
                if (location == null)
                {
                    GatewayDiscover discover = new GatewayDiscover();
                    discover.discover();
                    gateway = discover.getValidGateway();
                }
                else
                {
                    gateway = new GatewayDevice();
                    gateway.setLocation(location);
                    gateway.setLocalAddress(InetAddress.getByName("127.0.0.1"));
                    gateway.loadDescription();
                }
                // Maps the same external and internal port to the gateway's local address and logs
                // whether the mapping succeeded.
                logger.info("UPnP mapping of port " + port + " on " + gateway.getExternalIPAddress()
                    + " : " + gateway.addPortMapping(port, port,
                    gateway.getLocalAddress().getHostAddress(), "TCP", Barricade.PROGRAM_NAME));
            }
            else if (gateway != null)
                logger.info("UPnP mapping of port " + port + " removed : "
                    + gateway.deletePortMapping(port, "TCP"));
        }
        catch (Exception exception)
        {
            logger.warning("UPnP failed (no gateway?) : " + exception);
            // Any failure clears the gateway, so the removal at stop is skipped.
            gateway = null;
        }
    }

    /**
    * Handles a connect message; false when the client is refused.
    */
    synchronized boolean connect(ClientHandler client, CommandMsg msg)
    {
        String refusal = null;
        // A first message that is not a connect gets no reply; run then returns and the socket
        // closes.
        if (msg.getType() != CommandMsg.CONNECT)
            return false;
        // Checks go in order and the first match wins: banned address, server full (maxClients 0
        // means no limit), wrong access password in field 4, user name already in use. With
        // maxClients 10 and 10 clients, even a correct password is refused as server full.
        if (banManager.isBanned(client.address))
            refusal = "refused_banned";
        else if (maxClients > 0 && clients.size() >= maxClients)
            refusal = "refused_server_full";
        else if (isSet(accessPassword) && !accessPassword.equals(msg.getField(4)))
            refusal = "refused_bad_access_password";
        else if (findClient(msg.getField(0)) != null)
            refusal = "refused_name_in_use";
        if (refusal != null)
        {
            // The client is never added, so removeClient later ignores it.
            client.send(new CommandMsg(CommandMsg.REFUSE, refusal));
            return false;
        }
        // A client is admin when no admin password is set, or when field 5 matches it.
        client.setUp(msg, !isSet(adminPassword) || adminPassword.equals(msg.getField(5)));
        clients.add(client);
        // ACCEPT fields: client id, server name, welcome message, access granted message, admin
        // flag 1 or 0.
        client.send(new CommandMsg(CommandMsg.ACCEPT, client.clientId, name, welcomeMessage,
            accessGrantedMessage, client.admin ? 1 : 0));
        if (Barricade.fullClientsInformation)
            logger.info(client.getClientInfo().toString());
        if (jdbc != null)
            jdbc.record("connections", client.userName, client.address, msg.getField(1));
        emit("barricade.client.connected", client.userName + " connected from " + client.clientId);
        // Every client, the new one included, receives the updated topology.
        sendTopology();
        return true;
    }

    /**
    * Handles a message of a connected client.
    */
    void handle(ClientHandler client, CommandMsg msg)
    {
        // Actions skip the server lock and are relayed under the game's lock only; a client
        // without a game has its actions dropped.
        GameHandler game = client.game;
        if (msg.getType() == CommandMsg.ACTION)
        {
            if (game != null)
                game.relayAction(client, msg);
            return;
        }
        synchronized (this)
        {
            // A refusal key reaches the client as an INFO message with an empty second field.
            String refusal = command(client, game, msg);
            if (refusal != null)
                client.send(new CommandMsg(CommandMsg.INFO, refusal, ""));
        }
    }

    /**
    * Carries out a lobby command; returns a refusal key or null.
    */
    private String command(ClientHandler client, GameHandler game, CommandMsg msg)
    {
        // Field 0 is the game id for JOIN and START; CREATE_GAME uses it as the name and replaces
        // target.
        GameHandler target = games.get(msg.getField(0));
        String refusal = null;
        switch (msg.getType())
        {
            case CommandMsg.CHAT:
                // Field 1 is the text, sent to every client under the sender's user name.
                broadcast(new CommandMsg(CommandMsg.CHAT, client.userName, msg.getField(1)));
                return null;
            case CommandMsg.KICK:
                // A kick from a non-admin is ignored; field 0 names the user, and field 1 equal to
                // 1 also bans the address.
                if (client.admin)
                    kick(msg.getField(0), msg.getInt(1) == 1);
                return null;
            case CommandMsg.CREATE_GAME:
                // maxGames 0 means no limit.
                if (maxGames > 0 && games.size() >= maxGames)
                    return "refused_max_games";
                // The creator leaves its old game first, which may remove that game.
                leave(client);
                target = new GameHandler(String.valueOf(++gameCounter), client, msg);
                games.put(target.gameId, target);
                // The creator takes slot 0, or the first free human slot; when no slot is free it
                // only watches.
                if (!target.join(client, 0))
                    target.join(client, -1);
                emit("barricade.game.created", client.userName + " created game " + target.name);
                break;
            case CommandMsg.JOIN:
                // An unknown id or the client's own game does nothing and sends no topology.
                if (target == null || target == game)
                    return null;
                // The password in field 2 is checked only when the game has one.
                if (!target.password.isEmpty() && !target.password.equals(msg.getField(2)))
                    return "refused_bad_game_password";
                leave(client);
                // Field 1 is the slot, and -1 joins as a spectator. The client has already left
                // its old game, so after a failed join it stays in the lobby.
                if (!target.join(client, msg.getInt(1)))
                    refusal = "refused_game_full";
                break;
            case CommandMsg.LEAVE:
                leave(client);
                break;
            case CommandMsg.START:
                // Only the creator of the game named in field 0 can start it, and only while it is
                // initializing.
                if (game == null || target != game || game.creator != client
                    || game.state != GameHandlerStateMachine.INITIALIZING)
                    return null;
                // The state changes before START is relayed, so relayAction accepts players'
                // actions from then on.
                game.setState(GameHandlerStateMachine.PLAYING);
                game.relay(msg);
                if (jdbc != null)
                    jdbc.record("games", game.name, client.userName, game.boardChecksum,
                        game.countPlayers());
                emit("barricade.game.started", "Game " + game.name + " started");
                break;
            case CommandMsg.GAME_OVER:
                // Only the creator ends the game; field 0 names the winner.
                if (game == null || game.creator != client)
                    return null;
                game.setState(GameHandlerStateMachine.OVER);
                emit("barricade.game.over", "Game " + game.name + " over, winner " + msg.getField(0));
                break;
            default:
                // Other message types are ignored and send no topology.
                return null;
        }
        // Each carried-out command resends the topology, including a failed join, whose refusal is
        // returned afterwards.
        sendTopology();
        return refusal;
    }

    /**
    * Takes a client out of its game, removing the game when it must.
    */
    private void leave(ClientHandler client)
    {
        GameHandler game = client.game;
        // remove is true when the game is empty or its creator left before the start; the game is
        // then dropped.
        if (game != null && game.remove(client))
            games.remove(game.gameId);
    }

    private ClientHandler findClient(String userName)
    {
        // Linear search; the first client with that user name wins.
        for (ClientHandler client : clients)
            if (client.userName.equals(userName))
                return client;
        return null;
    }

    /**
     * The lock is reentrant, so command can call this while holding it; kickUser takes the lock
     * here. Closing the socket ends the client's thread, whose removeClient takes it out of its
     * game.
     */
    private synchronized void kick(String userName, boolean ban)
    {
        ClientHandler client = findClient(userName);
        if (client == null)
            return;
        if (ban)
            banManager.ban(client.address);
        client.send(new CommandMsg(CommandMsg.INFO, "kicked", ""));
        client.close();
    }

    /**
    * Forgets a client whose connection ended.
    */
    synchronized void removeClient(ClientHandler client)
    {
        // Refused clients were never added, so nothing is done for them.
        if (!clients.remove(client))
            return;
        // Leaving before the topology is sent keeps the game lists current.
        leave(client);
        emit("barricade.client.disconnected", client.userName + " disconnected");
        sendTopology();
    }

    private void broadcast(NetworkGameMsg msg)
    {
        for (ClientHandler client : clients)
            client.send(msg);
    }

    /**
    * Sends every client the topology, translated to its version.
    */
    private void sendTopology()
    {
        // Client infos are built once, but each client gets a fresh message with fresh game infos,
        // translated to that client's version before sending.
        List<ClientInfo> infos = new ArrayList<ClientInfo>();
        for (ClientHandler client : clients)
            infos.add(client.getClientInfo());
        for (ClientHandler client : clients)
        {
            List<GameInfo> gameInfos = new ArrayList<GameInfo>();
            for (GameHandler game : games.values())
                gameInfos.add(game.getGameInfo());
            TopologyMsg msg = new TopologyMsg(infos, gameInfos);
            msg.translateToProgramVersion(client.version);
            client.send(msg);
        }
    }

    private void emit(String type, String message)
    {
        // Callers hold the lock, so each notification gets its own sequence number.
        sendNotification(new Notification(type, MBEAN_NAME, ++sequence, message));
    }

    /**
    * Closes every socket, telling the clients first, then withdraws the directory declaration
    * and the UPnP mapping (once) and waits for that.
    */
    public void stop(boolean wait)
    {
        // The client list is copied under the lock, and closing happens outside it: the joined
        // threads call the synchronized removeClient, so waiting while holding the lock would
        // never finish.
        List<ClientHandler> all;
        synchronized (this)
        {
            broadcast(new CommandMsg(CommandMsg.INFO, "server_stopping", ""));
            all = new ArrayList<ClientHandler>(clients);
        }
        try
        {
            if (serverSocket != null)
                serverSocket.close();
            for (ClientHandler client : all)
            {
                client.close();
                // Waits up to 2 seconds for each client thread.
                if (wait)
                    client.join(2000);
            }
            if (wait && acceptThread != null)
                acceptThread.join(2000);
            // A second stop returns here, so the directory and UPnP withdrawal happens once.
            if (background.isShutdown())
                return;
            if (isPublic || isLan)
                background.execute(() -> declare(false));
            // Queued even without UPnP; it does nothing when no gateway was kept.
            background.execute(() -> mapPort(false));
            background.shutdown();
            // Waits up to 15 seconds for the withdrawal tasks.
            background.awaitTermination(15, TimeUnit.SECONDS);
        }
        catch (IOException | InterruptedException exception)
        {
            logger.fine("Game server stop : " + exception);
        }
    }

    /**
    * Stops and also ends JMX, the notification mailer and JDBC.
    */
    public void shutdown(boolean wait)
    {
        // Clients are told and sockets closed before the management parts end.
        stop(wait);
        try
        {
            if (connector != null)
                connector.stop();
            // The mailer is switched off before it is unregistered.
            if (mailer != null && mailer.isEnabled())
                mailer.switchEnabled();
            if (mailer != null)
                mBeanServer.unregisterMBean(new ObjectName(MAILER_NAME));
            if (mBeanServer != null)
                mBeanServer.unregisterMBean(new ObjectName(MBEAN_NAME));
            if (registry != null)
                UnicastRemoteObject.unexportObject(registry, true);
        }
        catch (Exception exception)
        {
            logger.warning("Game server shutdown : " + exception);
        }
        if (jdbc != null)
            jdbc.close();
    }

    /**
    * Starts the management service on port and returns its JMX URL.
    */
    public String startMBeanServer(int port, boolean enableNotificationMailer) throws Exception
    {
        try
        {
            registry = LocateRegistry.createRegistry(port);
        }
        catch (RemoteException exception)
        {
            // A port already in use comes out as BindException, the same as in start.
            if (exception.getCause() instanceof BindException)
                throw (BindException) exception.getCause();
            throw exception;
        }
        // A new MBean server rather than the platform one, holding only this server and the
        // mailer.
        mBeanServer = MBeanServerFactory.newMBeanServer();
        mBeanServer.registerMBean(this, new ObjectName(MBEAN_NAME));
        if (enableNotificationMailer)
        {
            // The mailer takes its addresses and SMTP settings from program settings, then is
            // registered and switched on.
            mailer = new NotificationMailer(logger, MBEAN_NAME);
            mailer.setFromEmailAddress(Barricade.standAloneServerNotifMailerFromEmailAddress);
            mailer.setFromEmailName(Barricade.standAloneServerNotifMailerFromEmailName);
            mailer.setToEmailAddress(Barricade.standAloneServerNotifMailerToEmailAddress);
            mailer.setSmtpServerAddress(Barricade.standAloneServerNotifMailerSmtpServerAddress);
            mailer.setSmtpServerPort(Barricade.standAloneServerNotifMailerSmtpServerPort);
            mBeanServer.registerMBean(mailer, new ObjectName(MAILER_NAME));
            mailer.switchEnabled();
        }
        // The connector finds its RMI registry on localhost at the given port.
        String url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
        connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null,
            mBeanServer);
        connector.start();
        return url;
    }

    public synchronized int getClientCount() { return clients.size(); }
    public synchronized int getGameCount() { return games.size(); }
    public void setWelcomeMessage(String welcomeMessage) { this.welcomeMessage = welcomeMessage; }
    public synchronized void broadcastMessage(String message)
    {
        broadcast(new CommandMsg(CommandMsg.INFO, "server_message", message));
    }
    /**
     * Never bans.
     */
    public void kickUser(String userName) { kick(userName, false); }
    public boolean isPublicServer() { return isPublic; }
    public boolean isUseUpnp() { return useUpnp; }
    public boolean isLanServer() { return isLan; }
    public int getMaxNumberOfClients() { return maxClients; }
    public int getMaxNumberOfGames() { return maxGames; }
    public String getName() { return name; }
    public String getWelcomeMessage() { return welcomeMessage; }
    public String getAccessGrantedMessage() { return accessGrantedMessage; }
    /**
     * True only when statistics were created in start and are enabled.
     */
    public boolean isJdbcStatsManagerEnabled() { return jdbc != null && jdbc.isEnabled(); }
    /**
     * Gives the real port once start has run.
     */
    public int getPort() { return port; }
    public String getAccessPassword() { return accessPassword; }
    public String getAdminPassword() { return adminPassword; }
}
