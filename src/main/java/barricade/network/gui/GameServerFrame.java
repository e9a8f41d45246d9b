package barricade.network.gui;

import javax.swing.JFrame;

/**
* The lobby: clients, games, chat and game commands.
*/
public class GameServerFrame extends JFrame
{
    // TODO skeleton: owned by the network client part
    /**
    * Name of the game this client plays or watches, null when none.
    */
    public String getCurrentPlayingGameName()
    {
        return null;
    }
}
