package barricade.network.client;

import barricade.Barricade;
import barricade.StartParameters;
import barricade.core.Board;
import barricade.core.Game;
import barricade.init.Initializer;
import barricade.network.common.GameInfo;
import barricade.network.gui.GameServerFrame;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
* Network test mode: plays a network game without a hand on the keyboard.
* Both sides play their own player with the bot rules (NetworkGame.isLocalBot).
*/
public class NetworkTest
{
    /**
    * Creates a game, waits for the humans, starts it.
    */
    public static void startGameAdminManager()
    {
        SwingUtilities.invokeLater(() -> createGame());
        poll(() ->
        {
            GameInfo game = Barricade.gameServerFrame.getOwnGame();
            if (game == null || game.getNHumanPlayingPlayers() < Math.max(1, Barricade.networkTestHumanPlayers))
                return false;
            Barricade.gameServerFrame.startOwnGame();
            return true;
        });
    }

    /**
    * Creates a game with max(1, networkTestHumanPlayers) human slots, the board's other players bots.
    */
    private static void createGame()
    {
        long board = Barricade.networkTestBoard == -1 || !Barricade.isRegistered ? Initializer.DEFAULT_BOARD_ID : Barricade.networkTestBoard;
        StartParameters parameters = new StartParameters();
        try
        {
            parameters.enabled = Board.load(new File(Barricade.boardFiles.get(board).getPath())).getPlayers();
        }
        catch (Exception exception)
        {
            Barricade.logger.warning("Network test : cannot load board " + board + " : " + exception);
            return;
        }
        int humans = Math.max(1, Barricade.networkTestHumanPlayers);
        for (int p = 0; p < Board.MAX_PLAYERS; p++)
            if (parameters.enabled[p] && humans-- <= 0)
                parameters.types[p] = Game.BOT;
        parameters.gameName = Barricade.networkPlayerName;
        if (Barricade.gameServerFrame != null)
            Barricade.gameServerFrame.createGame(parameters, board);
    }

    /**
    * Joins the first open game.
    */
    public static void startGameClientManager()
    {
        poll(() ->
        {
            GameServerFrame lobby = Barricade.gameServerFrame;
            if (lobby.getOwnGame() != null)
                return true;
            for (GameInfo game : lobby.getGames())
                if (GameServerFrame.canJoin(game))
                {
                    lobby.join(game, game.getFirstFreeHumanSlot());
                    break;
                }
            return false;
        });
    }

    /**
    * Runs a step every second on the Swing thread until it is done or the client is disconnected.
    */
    private static void poll(BooleanSupplier step)
    {
        // stop the music the network test settings turned off
        Barricade.menuBar.updateMusic();
        Timer timer = new Timer(1000, null);
        timer.addActionListener(e ->
        {
            if (Barricade.gameServerFrame == null || step.getAsBoolean())
                timer.stop();
        });
        timer.start();
    }
}
