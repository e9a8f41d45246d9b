package barricade.network.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
* Banned addresses: in memory, or one address per line in the ban file.
*/
public class BanManager
{
    private final Set<String> addresses = new HashSet<String>();
    private final String banFile;
    private final Logger logger;

    /**
    * Creates the manager, reading the ban file when there is one.
    */
    public BanManager(String banFile, Logger logger)
    {
        this.banFile = banFile;
        this.logger = logger;
        try
        {
            if (banFile != null && Files.exists(Paths.get(banFile)))
                for (String line : Files.readAllLines(Paths.get(banFile)))
                    if (!line.isBlank())
                        addresses.add(line.trim());
        }
        catch (IOException exception)
        {
            logger.warning("Could not read ban file " + banFile + " : " + exception);
        }
    }

    public synchronized boolean isBanned(String address)
    {
        return addresses.contains(address);
    }

    /**
    * Bans an address, adding it to the ban file when there is one.
    */
    public synchronized void ban(String address)
    {
        try
        {
            if (addresses.add(address) && banFile != null)
                Files.write(Paths.get(banFile), (address + "\n").getBytes(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (IOException exception)
        {
            logger.warning("Could not write ban file " + banFile + " : " + exception);
        }
    }
}
