/*
 * Shows the server lobby and turns user actions into CommandMsg requests sent through
 * Barricade.gameClient. Server state is pushed in from outside: updateTopology replaces the client
 * and game lists and rebuilds both tables, and messageReceived adds chat lines. Each change ends
 * by rebuilding the slot list and deciding which buttons are enabled. The games list and the
 * gamesTable rows share indices, so a selected row maps straight to a GameInfo. The client's own
 * game is not stored; it is looked up each time as the game that lists this clientId.
 */
package barricade.network.gui;

import barricade.Barricade;
import barricade.NetworkGame;
import barricade.NewGameDialog;
import barricade.StartParameters;
import barricade.core.Board;
import barricade.core.Game;
import barricade.network.common.ClientInfo;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.CommandMsg;
import barricade.network.protocol.TopologyMsg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
* The lobby: clients, games, chat and game commands.
*/
public class GameServerFrame extends JFrame
{
    /**
     * The id the server gave this client in ACCEPT; the own-game lookup and the kick rules compare
     * against it.
     */
    private final String clientId;
    /**
     * Read from ACCEPT's int field 4; only admins get kick and ban.
     */
    private final boolean admin;
    /**
     * Replaced whole on each topology and never edited in place; table row i shows element i.
     */
    private List<ClientInfo> clients = new ArrayList<ClientInfo>();
    private List<GameInfo> games = new ArrayList<GameInfo>();
    /**
     * Columns from index 2 on show icons: admin and registered.
     */
    private final Model clientsModel = new Model(2, "lobby_clients_columns");
    /**
     * Columns from index 3 on show icons: password, team, in progress and missing board.
     */
    private final Model gamesModel = new Model(3, "lobby_games_columns");
    private final JTable clientsTable = new JTable(clientsModel);
    private final JTable gamesTable = new JTable(gamesModel);
    private final DefaultListModel<String> slots = new DefaultListModel<String>();
    private final JTextArea chatArea = new JTextArea(10, 60);
    private final JTextField chatField = new JTextField();
    /**
     * Must be declared before the buttons below, because field initializers run in order and
     * button() adds each button to this panel; the panel order is the declaration order.
     */
    private final JPanel buttons = new JPanel();
    private final JButton createButton = button("lobby_create", e -> create());
    private final JButton joinButton = button("lobby_join", e -> joinSelected(false));
    private final JButton watchButton = button("lobby_watch", e -> joinSelected(true));
    private final JButton leaveButton = button("lobby_leave", e -> leave());
    private final JButton startButton = button("lobby_start", e -> startOwnGame());
    private final JButton kickButton = button("lobby_kick", e -> kick(false));
    private final JButton banButton = button("lobby_ban", e -> kick(true));
    private final Random random = new Random();

    /**
    * Opens the lobby with the server's ACCEPT message.
    */
    public GameServerFrame(CommandMsg accept)
    {
        super(NetworkGame.format("lobby_title", accept.getField(1), Barricade.networkPlayerName));
        clientId = accept.getField(0);
        admin = accept.getInt(4) == 1;
        // Added last, so Disconnect comes after the other commands; no reference is kept because
        // the button is always enabled.
        button("lobby_disconnect", e -> NetworkGame.disconnect());
        setIconImage(Barricade.iconImage);
        chatArea.setEditable(false);
        chatArea.setLineWrap(true);
        // Changing the game selection redraws its slots, while changing the client selection only
        // affects kick and ban.
        gamesTable.getSelectionModel().addListSelectionListener(e -> refresh());
        clientsTable.getSelectionModel().addListSelectionListener(e -> updateButtons());
        chatField.addActionListener(e -> sendChat());

        // clients, games and slots above the chat, commands below
        JPanel tables = new JPanel(new GridLayout(1, 3, 5, 5));
        tables.add(new JScrollPane(clientsTable));
        tables.add(new JScrollPane(gamesTable));
        tables.add(new JScrollPane(new JList<String>(slots)));
        tables.setPreferredSize(new Dimension(900, 180));
        JPanel south = new JPanel(new BorderLayout());
        south.add(chatField, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        add(tables, BorderLayout.NORTH);
        add(new JScrollPane(chatArea), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // ACCEPT fields 1 to 3 become the first chat lines; appendLine skips empty ones.
        for (int i = 1; i < 4; i++)
            appendLine(accept.getField(i));

        // closing the lobby disconnects
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the window stays open unless the user confirms, and
        // disconnecting is left to NetworkGame.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (JOptionPane.showConfirmDialog(GameServerFrame.this, NetworkGame.text("lobby_confirm_disconnect"),
                    NetworkGame.text("confirm_dialog_title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    NetworkGame.disconnect();
            }
        });
        // The buttons start in the no-game state until the first topology arrives.
        updateButtons();
        pack();
        setLocationRelativeTo(Barricade.barricade);
        setVisible(true);
    }

    private JButton button(String key, ActionListener action)
    {
        JButton button = new JButton(NetworkGame.text(key));
        button.addActionListener(action);
        buttons.add(button);
        return button;
    }

    /**
    * Shows the clients and games of a new topology.
    */
    public void updateTopology(TopologyMsg topology)
    {
        // Rebuilding the rows drops the table selection, so the selected game is kept here and
        // selected again through indexOf, which finds it only when the new list holds an equal
        // game.
        GameInfo selected = getSelectedGame();
        int oldClients = clients.size();
        clients = topology.getClients();
        games = topology.getGames();
        // Only the counts are compared: 3 to 4 clients plays the join sound, 4 to 3 plays the
        // leave sound, and the first topology after 0 clients plays nothing. One client arriving
        // while another leaves also plays nothing.
        if (oldClients > 0 && clients.size() > oldClients)
            play(Barricade.netSoundJoinOption, Barricade.NET_JOIN_SOUND);
        if (clients.size() < oldClients)
            play(Barricade.netSoundLeaveOption, Barricade.NET_LEAVE_SOUND);

        // clients
        String[] states = NetworkGame.text("lobby_client_states").split(",");
        clientsModel.setRowCount(0);
        // The state text is indexed by the state byte, so lobby_client_states must list one
        // comma-separated name for each state value.
        for (ClientInfo client : clients)
            clientsModel.addRow(new Object[] { client.getUserName(), states[client.getState()],
                icon(client.isAdmin(), Barricade.serverAdminImage), icon(client.isRegistered(), Barricade.registeredImage) });

        // games, a board this client lacks is forbidden
        gamesModel.setRowCount(0);
        // The players column reads like "2/4": playing players out of enabled slots.
        for (GameInfo game : games)
            gamesModel.addRow(new Object[] { game.getName(), game.getCreatorUserName(),
                game.getNPlayingPlayers() + "/" + game.getNEnabledPlayers(),
                icon(game.isAccessPasswordNeeded(), Barricade.protectedImage), icon(game.isTeamGame(), Barricade.teamImage),
                icon(game.isGameInProgress(), Barricade.tableCheckedImage), icon(!hasBoard(game), Barricade.tableForbiddenImage) });
        int index = games.indexOf(selected);
        if (index >= 0)
            gamesTable.setRowSelectionInterval(index, index);
        refresh();
        Barricade.barricade.updateTitle();
    }

    private static Icon icon(boolean shown, Image image)
    {
        // A null cell shows as blank in an Icon column.
        return shown ? new ImageIcon(image) : null;
    }

    /**
    * Shows a chat line or a server notice.
    */
    public void messageReceived(CommandMsg msg)
    {
        if (msg.getType() == CommandMsg.CHAT)
        {
            appendLine(msg.getField(0) + ": " + msg.getField(1));
            // Lines under this player's own name make no receive sound, since sendChat already
            // played the send sound.
            if (!msg.getField(0).equals(Barricade.networkPlayerName))
                play(Barricade.netSoundReceiveOption, Barricade.NET_RECEIVE_SOUND);
        }
        else if (msg.getType() == CommandMsg.INFO)
        {
            // Field 0 is a message key and field 1 its argument.
            appendLine(NetworkGame.format(msg.getField(0), msg.getField(1)));
            if (msg.getField(0).equals("kicked"))
                play(Barricade.netSoundKickOption, Barricade.NET_EVENT_SOUND);
        }
    }

    private void appendLine(String line)
    {
        // Empty lines are dropped, which also hides empty ACCEPT fields.
        if (line.length() == 0)
            return;
        // Prefixes the local time of display, as in "[14:05:09] Ann: hi".
        if (Barricade.netMsgTimestampOption)
            line = "[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + line;
        chatArea.append(line + "\n");
        // Moving the caret to the end keeps the newest line in view.
        chatArea.setCaretPosition(chatArea.getDocument().getLength());
    }

    private void play(boolean option, String sound)
    {
        if (option)
            Barricade.soundManager.play(sound);
    }

    private void send(CommandMsg msg)
    {
        Barricade.gameClient.send(msg);
    }

    private void sendChat()
    {
        String text = chatField.getText().trim();
        // After trim, input of only spaces counts as empty and nothing is sent.
        if (text.length() == 0)
            return;
        send(new CommandMsg(CommandMsg.CHAT, Barricade.networkPlayerName, text));
        chatField.setText("");
        play(Barricade.netSoundSendOption, Barricade.NET_SEND_SOUND);
    }

    /**
    * Shows the selected game's slots and spectators, and which commands apply.
    */
    private void refresh()
    {
        slots.clear();
        GameInfo game = getSelectedGame();
        if (game != null)
        {
            String[] levels = NetworkGame.text("lobby_bot_levels").split(",");
            for (int p = 0; p < game.getNPlayers(); p++)
            {
                PlayerInfo player = game.getPlayer(p);
                // Disabled slots are skipped, but p keeps counting, so shown numbers stay tied to
                // the slot index.
                if (!game.isPlayerEnabled(p))
                    continue;
                // A human slot is free while its clientId is empty.
                boolean free = player.getType() == Game.HUMAN && player.getClientId().length() == 0;
                // Slots are shown one-based, so index 0 appears as 1. The level text is indexed by
                // botLevel, so lobby_bot_levels needs an entry for each level value.
                slots.addElement(NetworkGame.format(player.getType() == Game.HUMAN ? "lobby_slot_human" : "lobby_slot_bot", p + 1,
                    free ? NetworkGame.text("lobby_slot_free") : player.getName(), levels[player.getBotLevel()]));
            }
            // The last line lists the spectators' names.
            slots.addElement(NetworkGame.format("lobby_spectators", String.join(", ", game.getSpectators().values())));
        }
        updateButtons();
    }

    private void updateButtons()
    {
        GameInfo own = getOwnGame();
        GameInfo selected = getSelectedGame();
        int client = clientsTable.getSelectedRow();
        // Create, join and watch need this client to be outside any game; leave needs it to be
        // inside one.
        createButton.setEnabled(own == null);
        joinButton.setEnabled(own == null && canJoin(selected));
        watchButton.setEnabled(own == null && selected != null && selected.isGameInitializing() && hasBoard(selected));
        leaveButton.setEnabled(own != null);
        // Only the creator can start, only before the start, and only with at least 2 playing
        // players.
        startButton.setEnabled(own != null && own.isGameInitializing() && clientId.equals(own.getCreatorId())
            && own.getNPlayingPlayers() >= 2);
        // Needs admin rights and a row within the current list that is not this client's own. The
        // size check covers a selection left over from a longer list.
        boolean kick = admin && client >= 0 && client < clients.size() && !clientId.equals(clients.get(client).getClientId());
        kickButton.setEnabled(kick);
        banButton.setEnabled(kick);
    }

    private static boolean hasBoard(GameInfo game)
    {
        // Matched by checksum, so a board with the same content under another name still counts.
        return Barricade.boardFiles.containsKey(game.getBoardChecksum());
    }

    /**
    * A game not started, with a free human slot, on a board this client has.
    */
    public static boolean canJoin(GameInfo game)
    {
        return game != null && game.isGameInitializing() && game.hasFreeHumanSlot() && hasBoard(game);
    }

    private GameInfo getSelectedGame()
    {
        int row = gamesTable.getSelectedRow();
        // No row sorter is set, so the row index is the list index; the range check covers a stale
        // selection.
        return row >= 0 && row < games.size() ? games.get(row) : null;
    }

    public List<GameInfo> getGames()
    {
        return games;
    }

    /**
    * The game of an id, null when the server has none.
    */
    public GameInfo getGame(String gameId)
    {
        for (GameInfo game : games)
            if (game.getGameId().equals(gameId))
                return game;
        return null;
    }

    /**
    * The game this client plays or watches, null when none.
    */
    public GameInfo getOwnGame()
    {
        // Returns the first game that holds this client; gives null both outside games and before
        // the first topology.
        for (GameInfo game : games)
            if (game.isPartOfGame(clientId))
                return game;
        return null;
    }

    /**
    * Name of the game this client plays or watches, null when none.
    */
    public String getCurrentPlayingGameName()
    {
        GameInfo game = getOwnGame();
        return game == null ? null : game.getName();
    }

    private void create()
    {
        Board board = Barricade.menuBar.getPlayBoard().getBoard();
        // Nothing happens without a play board or when allowNetworkGame refuses.
        if (board == null || !NetworkGame.allowNetworkGame(this))
            return;
        StartParameters parameters = NewGameDialog.ask(this, board, true);
        // The dialog gives null when cancelled; the game uses the board of boardIdOption.
        if (parameters != null)
            createGame(parameters, Barricade.boardIdOption);
    }

    /**
    * Sends CREATE_GAME for the parameters on a board.
    */
    public void createGame(StartParameters parameters, long boardChecksum)
    {
        // The field order is the message layout: 9 game fields, then 4 per slot (enabled, type,
        // bot level, team) for every one of the MAX_PLAYERS slots, disabled ones included.
        // Booleans go as 0 or 1 and null texts as "".
        List<Object> fields = new ArrayList<Object>(Arrays.asList(orEmpty(parameters.gameName), orEmpty(parameters.password),
            boardChecksum, bit(parameters.randomFirstPlayer), parameters.startingPlayer, bit(parameters.teamGame),
            parameters.numberOfTeams, bit(parameters.sixPlaysAgain), bit(parameters.moveHelpAllowed)));
        for (int p = 0; p < Board.MAX_PLAYERS; p++)
            fields.addAll(Arrays.asList(bit(parameters.enabled[p]), parameters.types[p], parameters.botLevels[p], parameters.teams[p]));
        send(new CommandMsg(CommandMsg.CREATE_GAME, fields.toArray()));
    }

    private static int bit(boolean value)
    {
        return value ? 1 : 0;
    }

    private static String orEmpty(String text)
    {
        return text == null ? "" : text;
    }

    private void joinSelected(boolean watch)
    {
        GameInfo game = getSelectedGame();
        // Watching sends slot -1; joining takes the first free human slot.
        if (NetworkGame.allowNetworkGame(this))
            join(game, watch ? -1 : game.getFirstFreeHumanSlot());
    }

    /**
    * Joins a game's slot, or watches it with slot -1; asks its password when needed.
    */
    public void join(GameInfo game, int slot)
    {
        String password = "";
        // Cancelling the prompt sends nothing; without a password the JOIN carries "".
        if (game.isAccessPasswordNeeded())
        {
            JPasswordField field = new JPasswordField();
            if (JOptionPane.showConfirmDialog(this, field, NetworkGame.text("lobby_game_password"),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;
            password = new String(field.getPassword());
        }
        send(new CommandMsg(CommandMsg.JOIN, game.getGameId(), slot, password));
    }

    private void leave()
    {
        // Relies on an own game existing, which the leave button's enabled state ensures.
        send(new CommandMsg(CommandMsg.LEAVE, getOwnGame().getGameId()));
        // The local game ends right after sending, without waiting for an answer.
        NetworkGame.endNetworkGame();
    }

    /**
    * Starts the game this client created: the first player is the chosen one or a random playing one.
    */
    public void startOwnGame()
    {
        GameInfo game = getOwnGame();
        List<Integer> playing = new ArrayList<Integer>();
        for (int p = 0; p < game.getNPlayers(); p++)
            if (game.isPlayingPlayer(p))
                playing.add(p);
        int first = game.getStartingPlayerIndex();
        // The chosen start is kept only when the game is not random and that slot is playing. With
        // playing [0, 2] and a start of 1, the first player is 0 or 2 at random. nextInt needs at
        // least one playing player.
        if (game.isRandomFirstPlayer() || !playing.contains(first))
            first = playing.get(random.nextInt(playing.size()));
        send(new CommandMsg(CommandMsg.START, game.getGameId(), first));
    }

    private void kick(boolean ban)
    {
        // The client is identified by user name; the ban flag goes as 0 or 1.
        send(new CommandMsg(CommandMsg.KICK, clients.get(clientsTable.getSelectedRow()).getUserName(), bit(ban)));
        play(Barricade.netSoundKickOption, Barricade.NET_EVENT_SOUND);
    }

    /**
    * Read only rows; the columns from firstIcon on show icons.
    */
    private static class Model extends DefaultTableModel
    {
        /**
         * Index of the first column that holds icons.
         */
        private final int firstIcon;

        Model(int firstIcon, String columnsKey)
        {
            super(NetworkGame.text(columnsKey).split(","), 0);
            this.firstIcon = firstIcon;
        }

        public boolean isCellEditable(int row, int column)
        {
            // All cells are read-only, so double-clicking opens no editor.
            return false;
        }

        public Class<?> getColumnClass(int column)
        {
            // Declaring Icon makes JTable draw these cells with its icon renderer.
            return column >= firstIcon ? Icon.class : Object.class;
        }
    }
}
