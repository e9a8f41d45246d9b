package barricade.network.server;

import barricade.Barricade;
import barricade.core.Game;
import barricade.network.common.GameClientStateMachine;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.CommandMsg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
* One game of the game server: its slots, its members, its state.
*/
class GameHandler
{
    private static final int SLOTS = 4;

    final String gameId;
    final String name;
    final String password;
    final ClientHandler creator;
    final long boardChecksum;
    byte state = GameHandlerStateMachine.INITIALIZING;
    private final CommandMsg creation;
    private final boolean[] enabled = new boolean[SLOTS];
    private final PlayerInfo[] players = new PlayerInfo[SLOTS];
    private final ClientHandler[] holders = new ClientHandler[SLOTS];
    private final List<ClientHandler> members = new ArrayList<ClientHandler>();
    private int version;

    /**
    * Creates a game from a create game message; bots are named here.
    */
    GameHandler(String gameId, ClientHandler creator, CommandMsg msg)
    {
        this.gameId = gameId;
        this.creator = creator;
        creation = msg;
        name = msg.getField(0);
        password = msg.getField(1);
        boardChecksum = Long.parseLong(msg.getField(2));
        for (int i = 0; i < SLOTS; i++)
        {
            enabled[i] = flag(9 + 4 * i);
            byte type = (byte) msg.getInt(10 + 4 * i);
            players[i] = new PlayerInfo("", type == Game.BOT ? MessageFormat.format(Barricade.messages
                .getString("server_bot_name"), i + 1) : "", type, (byte) msg.getInt(11 + 4 * i),
                (byte) msg.getInt(12 + 4 * i));
        }
    }

    private boolean flag(int field)
    {
        return creation.getInt(field) == 1;
    }

    private boolean isFree(int slot)
    {
        return slot >= 0 && slot < SLOTS && enabled[slot] && players[slot].getType() == Game.HUMAN
            && holders[slot] == null;
    }

    private void setSlot(int slot, ClientHandler client)
    {
        PlayerInfo old = players[slot];
        holders[slot] = client;
        players[slot] = new PlayerInfo(client == null ? "" : client.clientId, client == null ? ""
            : client.userName, old.getType(), old.getBotLevel(), old.getTeamNumber());
    }

    /**
    * Adds a client in a slot (the first free one when taken) or, with -1, as spectator.
    */
    synchronized boolean join(ClientHandler client, int slot)
    {
        if (slot >= 0)
        {
            for (int i = 0; i < SLOTS && !isFree(slot); i++)
                slot = i;
            if (!isFree(slot) || state != GameHandlerStateMachine.INITIALIZING)
                return false;
            setSlot(slot, client);
        }
        client.state = slot < 0 ? GameClientStateMachine.WATCHING : GameClientStateMachine.JOINED;
        client.game = this;
        members.add(client);
        version++;
        return true;
    }

    /**
    * Removes a client; true when the game must be removed too (empty, or left by its
    * creator before start), its other members then being back in the lobby.
    */
    synchronized boolean remove(ClientHandler client)
    {
        members.remove(client);
        for (int i = 0; i < SLOTS; i++)
            if (holders[i] == client)
                setSlot(i, null);
        boolean over = members.isEmpty()
            || client == creator && state == GameHandlerStateMachine.INITIALIZING;
        if (over)
            members.add(client);
        for (ClientHandler member : over ? members : List.of(client))
        {
            member.game = null;
            member.state = GameClientStateMachine.CONNECTED;
        }
        version++;
        return over;
    }

    /**
    * Moves to a new state; players of a started game are playing.
    */
    synchronized void setState(byte state)
    {
        this.state = state;
        for (ClientHandler holder : holders)
            if (holder != null && state == GameHandlerStateMachine.PLAYING)
                holder.state = GameClientStateMachine.PLAYING;
        version++;
    }

    /**
    * Sends a message to every player and spectator, in one order for all.
    */
    synchronized void relay(CommandMsg msg)
    {
        for (ClientHandler member : members)
            member.send(msg);
    }

    /**
    * Relays an action sent by a player (or the creator) of a started game.
    */
    synchronized void relayAction(ClientHandler client, CommandMsg msg)
    {
        if (state == GameHandlerStateMachine.PLAYING
            && (client.state == GameClientStateMachine.PLAYING || client == creator))
            relay(msg);
    }

    synchronized int countPlayers()
    {
        return getGameInfo().getNPlayingPlayers();
    }

    /**
    * Builds a new description of this game.
    */
    synchronized GameInfo getGameInfo()
    {
        Map<String, String> spectators = new LinkedHashMap<String, String>();
        for (ClientHandler member : members)
            if (member.state == GameClientStateMachine.WATCHING)
                spectators.put(member.clientId, member.userName);
        return new GameInfo(gameId, version, creator.clientId, creator.userName, name, state,
            enabled.clone(), players.clone(), spectators, boardChecksum, flag(3),
            creation.getInt(4), flag(5), creation.getInt(6), flag(7), flag(8), !password.isEmpty());
    }
}
