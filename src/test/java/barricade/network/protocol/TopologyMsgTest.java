/*
 * Checks TopologyMsg's byte form: a message with two clients and one game is turned into bytes,
 * parsed back through NetworkGameMsg.parse and compared by toString, by single fields and by
 * equality of client and game sets. A second test feeds the constructor empty, retyped and
 * truncated content and expects a DataFormatException for each.
 */
package barricade.network.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import barricade.network.common.ClientInfo;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.junit.Test;

import tools.ProgramVersion;

public class TopologyMsgTest
{
    /**
     * The sample mixes the edge cases the encoding must carry: an empty host, an older
     * ProgramVersion, a bot slot and an all-empty slot with empty client ids, a spectator map and
     * a negative board id.
     */
    private static TopologyMsg sample()
    {
        ProgramVersion version = new ProgramVersion(4, 0, 0);
        List<ClientInfo> clients = Arrays.asList(
            new ClientInfo("127.0.0.1:5000", "localhost", "ann", (byte) 2, true, "en_GB", false, version),
            new ClientInfo("127.0.0.1:5001", "", "bob", (byte) 3, false, "fr", true, new ProgramVersion(3, 5, 0)));
        PlayerInfo[] players = { new PlayerInfo("127.0.0.1:5000", "ann", (byte) 0, (byte) 0, (byte) 1),
            new PlayerInfo("", "Bot 2", (byte) 1, (byte) 2, (byte) 2),
            new PlayerInfo("", "", (byte) 0, (byte) 0, (byte) 0) };
        GameInfo game = new GameInfo("7", 3, "127.0.0.1:5000", "ann", "Game", (byte) 1,
            new boolean[] { true, true, false }, players, Map.of("127.0.0.1:5001", "bob"),
            -2719687523L, false, 1, true, 2, true, false, true);
        return new TopologyMsg(clients, Arrays.asList(game));
    }

    @Test
    public void bytesAndBackKeepTheContent() throws Exception
    {
        TopologyMsg msg = sample();
        // parse chooses the message class from the bytes; the cast checks that a TopologyMsg came
        // back.
        TopologyMsg copy = (TopologyMsg) NetworkGameMsg.parse(msg.getBytes());
        assertEquals(msg.toString(), copy.toString());
        assertEquals("ann", copy.getClients().get(0).getUserName());
        assertEquals("bob", copy.getGames().get(0).getSpectators().get("127.0.0.1:5001"));
        // Set comparison relies on equals and hashCode of ClientInfo and GameInfo, so it checks
        // content beyond what toString prints.
        assertEquals(new HashSet<Object>(msg.getClients()), new HashSet<Object>(copy.getClients()));
        assertEquals(new HashSet<Object>(msg.getGames()), new HashSet<Object>(copy.getGames()));
        // A parsed game with an empty last slot is sent again as it is
        copy.getGames().get(0).getPlayers()[2] = null;
        assertEquals(copy.toString(), NetworkGameMsg.parse(copy.getBytes()).toString());
    }

    @Test
    public void emptyWrongTypeAndTruncatedAreRefused() throws Exception
    {
        byte[] bytes = sample().getBytes();
        byte[] wrongType = bytes.clone();
        // Only the first byte differs from valid content, so its refusal comes from that byte
        // alone.
        wrongType[0] = 4;
        // Cutting three bytes off the end must fail rather than yield a partly filled message.
        for (byte[] content : new byte[][] { {}, wrongType, Arrays.copyOf(bytes, bytes.length - 3) })
        {
            try
            {
                new TopologyMsg(content);
                fail("accepted " + Arrays.toString(content));
            }
            catch (DataFormatException expected)
            {
            }
        }
    }
}
