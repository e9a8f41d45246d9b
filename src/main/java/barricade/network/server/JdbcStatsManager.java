/*
 * Opens one JDBC connection when constructed and creates the connections and games tables if they
 * are absent. It then appends timestamped rows to them through record until close drops the
 * connection. A failed connect leaves the connection null, which isEnabled reports and which turns
 * record into a silent no-op, so callers need not check first. record and close lock the instance,
 * so inserts and closing never interleave on the shared connection.
 */
package barricade.network.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Logger;

/**
* Records connections and games in a database through JDBC.
*/
public class JdbcStatsManager
{
    private Connection connection;
    private final Logger logger;

    /**
    * Connects to the database and creates the tables when missing.
    */
    public JdbcStatsManager(String url, Logger logger)
    {
        this.logger = logger;
        try
        {
            connection = DriverManager.getConnection(url);
            try (Statement statement = connection.createStatement())
            {
                statement.execute("CREATE TABLE IF NOT EXISTS connections (user_name VARCHAR(64),"
                    + " address VARCHAR(64), version VARCHAR(16), at_time TIMESTAMP)");
                statement.execute("CREATE TABLE IF NOT EXISTS games (name VARCHAR(64),"
                    + " creator VARCHAR(64), board_checksum BIGINT, players INT, at_time TIMESTAMP)");
            }
        }
        catch (SQLException exception)
        {
            logger.warning("Could not establish JDBC connection : " + exception.getMessage());
            // Any failure here, including in either CREATE TABLE, leaves the manager disabled.
            connection = null;
        }
    }

    public boolean isEnabled()
    {
        return connection != null;
    }

    /**
    * Adds a row of values, then the current time, to a table.
    */
    public synchronized void record(String table, Object... values)
    {
        if (connection == null)
            return;
        // There is one placeholder per value plus a last one for the time: with two values this
        // gives "INSERT INTO t VALUES (?, ?, ?)".
        String sql = "INSERT INTO " + table + " VALUES (" + "?, ".repeat(values.length) + "?)";
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            // The time always fills the last column, which matches at_time ending both tables.
            statement.setTimestamp(values.length + 1, new Timestamp(System.currentTimeMillis()));
            statement.executeUpdate();
        }
        catch (SQLException exception)
        {
            logger.warning("Could not record in " + table + " : " + exception.getMessage());
        }
    }

    public synchronized void close()
    {
        try
        {
            if (connection != null)
                connection.close();
        }
        catch (SQLException exception)
        {
            logger.fine("Could not close JDBC connection : " + exception.getMessage());
        }
        // This is cleared even when closing fails, so any later record call does nothing.
        connection = null;
    }
}
