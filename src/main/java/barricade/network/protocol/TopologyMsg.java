package barricade.network.protocol;

import barricade.network.common.ClientInfo;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import tools.ProgramVersion;

/**
* Indicates client, game and spectator status. 
* May also be sent to spectators.
*/
public class TopologyMsg extends NetworkGameMsg
{
    // Indicates the status of connected clients
    private List<ClientInfo> clients = new ArrayList<ClientInfo>();
    // Indicates the status of current games
    private List<GameInfo> games = new ArrayList<GameInfo>();

    /**
    * Creates a new topology message.<br><br>
    * @param clients The list of connected clients.
    * @param games The list of current games.
    * @exception IllegalStateException
    *   If one of the parameters is <code>null</code>.
    */
    public TopologyMsg(List<ClientInfo> clients,
        List<GameInfo> games)
    {
        // Both lists are copied, so later changes to the caller's lists do not reach this message.
        // The info objects inside them are shared, not copied.
        if (clients != null)
            this.clients.addAll(clients);
        else
            throw new IllegalStateException("Clients info list cannot be null");
        if (games != null)
            this.games.addAll(games);
        else
            throw new IllegalStateException("Games info list cannot be null");
    }

    /**
    * Traduces the program specific info to the specified version.
    * @param version The desired program version we need to talk to.
    */
    public void translateToProgramVersion(ProgramVersion version)
    {
        // Translates every game in place. The GameInfo objects are the ones handed to the
        // constructor or built by the parser, so anyone holding them sees the change too. Clients
        // are not translated.
        for (GameInfo info : games)
        {
            info.translateToProgramVersion(version);
        }
    }

    /**
    * Traduces the program specific info from the specified version.
    * @param version The program version the program specific info came from.
    */
    public void translateFromProgramVersion(ProgramVersion version)
    {
        // Same in-place rule as translateToProgramVersion: only the games are changed.
        for (GameInfo info : games)
        {
            info.translateFromProgramVersion(version);
        }
    }

    /**
    * Builds a new topology message from a byte string.<br><br><br>
    * @param content
    *   This array contains the topology data. Each
    *   string is terminated with the unicode 0 character (0x0).
    *   Each information member contained into the info members
    *   are separated by this terminating character.
    * @exception DataFormatException
    *   If the given bytes do not match the topology data content.
    */
    public TopologyMsg(byte[] content) throws DataFormatException
    {
        // Layout read here, in this order: one type byte, the client count as decimal text, each
        // client, the game count as decimal text, then each game. Text fields end with a 0 byte,
        // which is why every string step advances by its length plus one. Flags and small counts
        // are single raw bytes.
        int offset = 0;

        // This check and the type check below sit outside the try block. Without this check, an
        // empty array would escape as an index exception instead of a DataFormatException.
        if (content.length == 0)
            throw new DataFormatException("Not a valid topology msg: "
                + "received an empty message");

        // 8 identifies a topology message
        if (content[offset] != 8)
            throw new DataFormatException("Not a valid topology msg: "
                + "received : "
                + content[offset]
                + " but was expecting : "+8);

        offset += 1;
        try
        {
            // Extracts client number
            int endOfClientNumber = getStringLength(content, offset);
            String clientNumber = new String(content, offset,
                endOfClientNumber, "UTF-8");
            // The count travels as text, so a count of 12 arrives as the bytes '1', '2' and then
            // 0.
            int totalClients = (new Integer(clientNumber)).intValue();
            // The loop below stops when the announced count is reached or when the content runs
            // out. A short message therefore yields fewer clients than announced rather than an
            // error.
            offset += endOfClientNumber + 1;
            // Extracts all client information
            while (totalClients > 0 && offset < content.length)
            {
                // Extracts info for connected client
                int endOfClientId = getStringLength(content, offset);
                String clientId = new String(content, offset,
                    endOfClientId, "UTF-8");
                offset += endOfClientId + 1;

                int endOfHost = getStringLength(content, offset);
                String host = new String(content, offset,
                    endOfHost, "UTF-8");
                offset += endOfHost + 1;

                int endOfUserName = getStringLength(content, offset);
                String userName = new String(content, offset,
                    endOfUserName, "UTF-8");
                offset += endOfUserName + 1;

                // The state is a raw byte copied as is. The admin and registered flags below are
                // true only for the value 1; any other byte reads as false.
                byte state = content[offset];
                offset += 1;

                boolean admin = (content[offset] == (byte)1);
                offset += 1;

                int endOfLocale = getStringLength(content, offset);
                String locale = new String(content, offset,
                    endOfLocale, "UTF-8");
                offset += endOfLocale + 1;

                boolean registered = (content[offset] == (byte)1);
                offset += 1;

                int endOfVersion = getStringLength(content, offset);
                String versionString = new String(content, offset,
                    endOfVersion, "UTF-8");
                offset += endOfVersion + 1;
                // Any parse failure, whatever its type, is reported as a DataFormatException
                // carrying the cause's message.
                ProgramVersion version = null;
                try
                {
                    version = ProgramVersion.parse(versionString);
                }
                catch (Exception exception)
                {
                    throw new DataFormatException("Could not parse program "
                        +"version : "+exception.getMessage());
                }

                // Adds the client to the list
                clients.add(new ClientInfo(clientId, host, userName,
                    state, admin, locale, registered, version));

                totalClients -= 1;
            }

            // Extracts game number
            int endOfGameNumber = getStringLength(content, offset);
            String gameNumber = new String(content, offset, endOfGameNumber,
                "UTF-8");
            int totalGames = (new Integer(gameNumber)).intValue();
            offset += endOfGameNumber + 1;

            // Extracts all game information
            while (totalGames > 0 && offset < content.length)
            {
                // Extracts info for game
                int endOfGameId = getStringLength(content, offset);
                String gameId = new String(content, offset, 
                    endOfGameId, "UTF-8");
                offset += endOfGameId + 1;

                int endOfVersionNumber = getStringLength(content, offset);
                String versionNumber = new String(content, offset, 
                    endOfVersionNumber, "UTF-8");
                // The game version is decimal text parsed to an int, unlike the client version
                // string above.
                int version = (Integer.valueOf(versionNumber)).intValue();
                offset += endOfVersionNumber + 1;

                int endOfOwnerId = getStringLength(content, offset);
                String ownerId = new String(content, offset, 
                    endOfOwnerId, "UTF-8");
                offset += endOfOwnerId + 1;

                int endOfOwnerUserName = getStringLength(content, offset);
                String ownerUserName = new String(content, offset, 
                    endOfOwnerUserName, "UTF-8");
                offset += endOfOwnerUserName + 1;

                int endOfGameName = getStringLength(content, offset);
                String gameName = new String(content, offset, endOfGameName,
                    "UTF-8");
                offset += endOfGameName + 1;

                byte state = content[offset];
                offset += 1;

                int endOfChecksum = getStringLength(content, offset);
                String checksum = new String(content, offset, endOfChecksum,
                    "UTF-8");
                // The checksum is a long written as decimal text, so it may carry a leading minus
                // sign. For example, -42 arrives as '-', '4', '2', 0.
                long boardChecksum = (new Long(checksum)).longValue();
                offset += endOfChecksum + 1;

                boolean isRandomFirstPlayer = (content[offset] == (byte)1);
                offset += 1;

                byte startingPlayerIndex = content[offset];
                offset += 1;

                boolean isTeamGame = (content[offset] == (byte)1);
                offset += 1;

                byte numberOfTeams = content[offset];
                offset += 1;

                boolean gameSixPlaysAgain = (content[offset] == (byte)1);
                offset += 1;

                boolean moveHelpAllowed = (content[offset] == (byte)1);
                offset += 1;

                boolean accessPasswordNeeded = (content[offset] == (byte)1);
                offset += 1;

                // Java bytes are signed, so a count byte of 200 is read as -56 and rejected here.
                // At most 127 seats survive a round trip.
                int totalPlayerEnabled = content[offset];
                offset += 1;
                if (totalPlayerEnabled < 0)
                    throw new DataFormatException("Invalid number of enabled "
                        + "players : " + totalPlayerEnabled);

                boolean[] enabledPlayer = new boolean[totalPlayerEnabled];
                for (int i = 0 ; i < enabledPlayer.length ; i += 1)
                {
                    enabledPlayer[i] = (content[offset] == (byte)1);
                    offset += 1;
                }

                int totalPlayers = content[offset];
                offset += 1;
                // Players cannot outnumber seats because they are stored in an array sized by the
                // seat count.
                if (totalPlayers < 0 || totalPlayers > totalPlayerEnabled)
                    throw new DataFormatException("Invalid number of players : "
                        + totalPlayers);

                // Players fill the array from index 0. Slots beyond totalPlayers stay null.
                PlayerInfo[] players = new PlayerInfo[totalPlayerEnabled];
                int playersToRetrieve = totalPlayers;
                int playerIndex = 0;
                while (playersToRetrieve > 0 && offset < content.length)
                {
                    // Extracts info for player
                    int endOfPlayerId = getStringLength(content, offset);
                    String playerId = new String(content, offset, 
                        endOfPlayerId, "UTF-8");
                    offset += endOfPlayerId + 1;

                    int endOfPlayerName = getStringLength(content, offset);
                    String playerName = new String(content, offset, 
                        endOfPlayerName, "UTF-8");
                    offset += endOfPlayerName + 1;

                    byte playerType = content[offset];
                    offset += 1;

                    byte botLevel = content[offset];
                    offset += 1;

                    byte teamNumber = content[offset];
                    offset += 1;

                    players[playerIndex]
                        = new PlayerInfo(playerId, playerName, playerType,
                            botLevel, teamNumber);

                    playersToRetrieve -= 1;
                    playerIndex += 1;
                }

                // Extracts spectator number
                int endOfSpectatorNumber = getStringLength(content, offset);
                String spectatorNumber = new String(content, offset,
                    endOfSpectatorNumber, "UTF-8");
                int totalSpectators
                    = (new Integer(spectatorNumber)).intValue();
                offset += endOfSpectatorNumber + 1;

                // Spectators are keyed by id, so a repeated id keeps only the last name read.
                Map<String, String> spectators
                    = new HashMap<String, String>();

                // Extracts all spectator information
                while (totalSpectators > 0 && offset < content.length)
                {
                    // Extracts info for spectator
                    int endOfSpectatorId
                        = getStringLength(content, offset);
                    String spectatorId = new String(content, offset, 
                        endOfSpectatorId, "UTF-8");
                    offset += endOfSpectatorId + 1;

                    int endOfSpectatorName
                        = getStringLength(content, offset);
                    String spectatorName = new String(content, offset, 
                        endOfSpectatorName, "UTF-8");
                    offset += endOfSpectatorName + 1;

                    spectators.put(spectatorId, spectatorName);

                    totalSpectators -= 1;
                }

                // Adds the game to the list
                games.add(new GameInfo(gameId, version, ownerId,
                    ownerUserName, gameName, state, enabledPlayer, players,
                    spectators, boardChecksum, isRandomFirstPlayer,
                    startingPlayerIndex, isTeamGame, numberOfTeams,
                    gameSixPlaysAgain, moveHelpAllowed, accessPasswordNeeded));

                totalGames -= 1;
            }
        }
        catch (UnsupportedEncodingException exception)
        {
            throw new DataFormatException("UTF-8 is not supported"
                + " by this jvm.");
        }
        catch (IndexOutOfBoundsException exception)
        {
            // Reading past the end lands here and is reported as a truncated message. This covers
            // both content[offset] and the range check in the String constructor.
            throw new DataFormatException("Truncated topology msg : "
                + exception.getMessage());
        }
        catch (NumberFormatException exception)
        {
            throw new DataFormatException("Invalid number in topology msg : "
                + exception.getMessage());
        }
    }

    /**
    * Retrieves the topology data information to be transmitted through the
    * network.
    * @return The topology data as bytes.
    * @exception UnsupportedEncodingException
    *   IF UTF-8 format is not supported by the jvm.
    */
    public byte[] getBytes() throws UnsupportedEncodingException
    {
        try
        {
            // Writes the exact layout the byte-array constructor reads. Any field added, dropped
            // or reordered here must change there in the same order.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Send identification number
            stream.write(8);

            // Send client number
            stream.write((Integer.toString(clients.size())).
                getBytes("UTF-8"));
            stream.write(0);

            // Send all client information
            for (ClientInfo info : clients)
            {
                stream.write((info.getClientId()).getBytes("UTF-8"));
                stream.write(0);
                stream.write(info.getFullyQualifiedHostName()
                    .getBytes("UTF-8"));
                stream.write(0);
                stream.write(info.getUserName().getBytes("UTF-8"));
                stream.write(0);
                // write(int) keeps only the low 8 bits of each single-byte field.
                stream.write(info.getState());
                stream.write((info.isAdmin() ? (byte)1 : (byte)0));
                stream.write((info.getLocale()).getBytes("UTF-8"));
                stream.write(0);
                stream.write(info.isRegistered() ? (byte)1 : (byte)0);
                stream.write((info.getProgramVersion().toString())
                    .getBytes("UTF-8"));
                stream.write(0);
            }

            // Send game number
            stream.write(Integer.toString(games.size())
                .getBytes("UTF-8"));
            stream.write(0);

            // Send all game information
            for (GameInfo info : games)
            {
                stream.write((info.getGameId()).getBytes("UTF-8"));
                stream.write(0);
                stream.write((String.valueOf(info.getVersion()))
                    .getBytes("UTF-8"));
                stream.write(0);
                stream.write((info.getCreatorId()).getBytes("UTF-8"));
                stream.write(0);
                stream.write((info.getCreatorUserName()).getBytes("UTF-8"));
                stream.write(0);
                stream.write((info.getName()).getBytes("UTF-8"));
                stream.write(0);
                stream.write(info.getState());
                stream.write((Long.toString(info.getBoardChecksum()))
                    .getBytes("UTF-8"));
                stream.write(0);
                stream.write((info.isRandomFirstPlayer() ? (byte)1 : (byte)0));
                stream.write((byte)info.getStartingPlayerIndex());
                stream.write((info.isTeamGame() ? (byte)1 : (byte)0));
                stream.write((byte)info.getNumberOfTeams());
                stream.write((info.isSixPlaysAgain() ? (byte)1 : (byte)0));
                stream.write((info.isMoveHelpAllowed() ? (byte)1 : (byte)0));
                stream.write((info.isAccessPasswordNeeded() ? (byte)1 : (byte)0));

                boolean[] enabledPlayer = info.getEnabledPlayer();
                // A count written as one byte wraps above 255. From 128 up it reads back negative,
                // which the parser rejects.
                stream.write(enabledPlayer.length);
                for (int i = 0 ; i < enabledPlayer.length ; i += 1)
                {
                    stream.write((enabledPlayer[i]
                        ? (byte)1 : (byte)0));
                }

                PlayerInfo[] players = info.getPlayers();
                // The parser takes this value as totalPlayers and sizes its array from the seat
                // count written above. It must therefore not exceed enabledPlayer.length. The empty
                // (null) slots that a parsed game keeps after its players are not written.
                int totalPlayers = players.length;
                while (totalPlayers > 0 && players[totalPlayers - 1] == null)
                    totalPlayers -= 1;
                stream.write(totalPlayers);
                for (int i = 0 ; i < totalPlayers ; i += 1)
                {
                    PlayerInfo aPlayer = players[i];
                    stream.write((aPlayer.getClientId()).getBytes("UTF-8"));
                    stream.write(0);
                    stream.write(aPlayer.getName().getBytes("UTF-8"));
                    stream.write(0);
                    stream.write((aPlayer.getType()));
                    stream.write((aPlayer.getBotLevel()));
                    stream.write((aPlayer.getTeamNumber()));
                }

                Map<String, String> spectators = info.getSpectators();

                // Send spectator number
                stream.write(Integer.toString(spectators.size())
                    .getBytes("UTF-8"));
                stream.write(0);

                // Send all spectator information
                for (String spectatorId : spectators.keySet())
                {
                    // HashMap iteration order is unspecified, so spectators may be written in any
                    // order. The parser does not depend on that order.
                    stream.write(spectatorId.getBytes("UTF-8"));
                    stream.write(0);
                    stream.write(spectators.get(spectatorId)
                        .getBytes("UTF-8"));
                    stream.write(0);
                }
            }

            return stream.toByteArray();
        }
        catch (IOException exception)
        {
            // write(byte[]) is inherited from OutputStream and declares IOException. It is
            // rethrown as the one exception type this method declares.
            throw new UnsupportedEncodingException("IOException: "
                + exception.getMessage());
        }
    }

    /**
    * Retrieves a string reprsentation of the topology data containing all the
    * information it may hold.
    * @return
    *   The topology as a string.<br>
    *   The data corresponding to each client and each game are appended
    *   on different lines.
    */
    public String toString()
    {
        String status = "TopologyMsg content: ";

        // Builds a string with all the client info
        String clientStatus = "";
        for (ClientInfo info : clients)
        {
            clientStatus += info.toString()+"\n------------------\n";
        }

        status += "\n------------------";
        status += "\nCONNECTED CLIENTS:";
        status += "\n------------------\n";
        // With no clients, a closing separator is still added so the header block ends with a rule
        // line.
        status += clientStatus + (clientStatus.equals("")
            ? "------------------\n" : "");

        // Builds a string with all the game info
        String gameStatus = "";
        for (GameInfo info : games)
        {
            gameStatus += info.toString()+"\n--------------\n";
        }

        status += "\n--------------";
        status += "\nCURRENT GAMES:";
        status += "\n--------------\n";
        status += gameStatus + (gameStatus.equals("")
            ? "--------------\n" : "");

        return status;
    }

    /**
    * Retrieves the list of connected clients and their status.
    * @return The list of connected clients.
    */
    public List<ClientInfo> getClients()
    {
        // Returns the internal list itself, so changes made by the caller alter this message and
        // what getBytes writes.
        return clients;
    }

    /**
    * Retrieves the list of current games.
    * @return The list of current games.
    */
    public List<GameInfo> getGames()
    {
        // Returns the internal list itself, with the same effect as getClients.
        return games;
    }
}
