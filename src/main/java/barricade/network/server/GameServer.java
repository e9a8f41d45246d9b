package barricade.network.server;

import java.util.logging.Logger;

/**
* The game server: accepts clients, keeps games, relays their actions.
*/
public class GameServer
{
    private int port;
    private String accessPassword;
    private String adminPassword;

    // TODO skeleton: owned by the network server part
    public GameServer(Logger logger, boolean standAlone, boolean isPublic, boolean isLan,
        boolean useUpnp, int port, String programVersion, boolean registered,
        String accessPassword, String adminPassword, String name, String welcomeMessage,
        String banFile, String accessGrantedMessage, int maxClients, int maxGames)
    {
        this.port = port;
        this.accessPassword = accessPassword;
        this.adminPassword = adminPassword;
    }

    /**
    * Starts listening; a port in use throws BindException.
    */
    public void start() throws Exception
    {
    }

    /**
    * Closes every socket.
    */
    public void stop(boolean wait)
    {
    }

    /**
    * Stops and also ends UPnP, directory declaration, JMX and JDBC.
    */
    public void shutdown(boolean wait)
    {
    }

    /**
    * Starts the management service on port and returns its JMX URL.
    */
    public String startMBeanServer(int port, boolean enableNotificationMailer) throws Exception
    {
        return null;
    }

    public boolean isPublicServer() { return false; }
    public boolean isUseUpnp() { return false; }
    public boolean isLanServer() { return false; }
    public int getMaxNumberOfClients() { return 0; }
    public int getMaxNumberOfGames() { return 0; }
    public String getName() { return null; }
    public String getWelcomeMessage() { return null; }
    public String getAccessGrantedMessage() { return null; }
    public boolean isJdbcStatsManagerEnabled() { return false; }
    public int getPort() { return port; }
    public String getAccessPassword() { return accessPassword; }
    public String getAdminPassword() { return adminPassword; }
}
