/*
 * Builds a modal form that collects the parameters of a new local or network game and returns them
 * as a StartParameters, or null when cancelled. A grid gets one row per player slot the board
 * uses, pre-filled from Barricade.startParameters or from defaults. An options panel below it adds
 * the first player, team and six-plays-again choices, plus game name, password and move help for
 * network games. The confirm dialog is shown again until the entries pass validation. Accepted
 * parameters are stored back in Barricade.startParameters, so the next call starts from them.
 */
package barricade;

import barricade.core.Board;
import barricade.core.Game;

import java.awt.Frame;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/******************************************************************************
 * 
 * New game dialog, also used to create a network game.
 * 
 ******************************************************************************/

public class NewGameDialog
{
	/** Ask for the parameters of a game on a board; null when cancelled. */
	public static StartParameters ask( Frame owner, Board board, boolean network )
	{
		ResourceBundle m = Barricade.messages;
		StartParameters last = Barricade.startParameters;
		String[] kindNames = { m.getString("new_game_human"), m.getString("new_game_bot_beginner"),
				m.getString("new_game_bot_intermediate"), m.getString("new_game_bot_expert") };
		// The team combos show 1 to 4, but the selected index 0 to 3 is what gets stored as the
		// team.
		Integer[] teamNumbers = { 1, 2, 3, 4 };
		JCheckBox[] enabled = new JCheckBox[ Board.MAX_PLAYERS ];
		JComboBox<?>[] kinds = new JComboBox<?>[ Board.MAX_PLAYERS ];
		JComboBox<?>[] teams = new JComboBox<?>[ Board.MAX_PLAYERS ];
		JTextField[] names = new JTextField[ Board.MAX_PLAYERS ];
		// Slot numbers of the board's players in row order; entry i of this list matches entry i +
		// 1 of firstPlayers, because entry 0 there is the random choice.
		List<Integer> players = new ArrayList<>();
		List<String> firstPlayers = new ArrayList<>();
		firstPlayers.add( m.getString("new_game_random") );

		// one row per player of the board, filled from the last parameters
		JPanel grid = new JPanel( new GridLayout( 0, 4, 5, 5 ) );
		for ( String key : new String[] { "new_game_player", "new_game_kind", "new_game_name", "new_game_team" } )
			grid.add( new JLabel( m.getString( key ) ) );
		for ( int p = 0; p < Board.MAX_PLAYERS; p++ )
		{
			// Slots the board does not use keep null components; later loops go over players only,
			// so those slots are never read.
			if ( !board.getPlayers()[ p ] )
				continue;
			String player = MessageFormat.format( m.getString("new_game_default_name"), p + 1 );
			enabled[ p ] = new JCheckBox( player, ( last == null ) || last.enabled[ p ] );
			kinds[ p ] = new JComboBox<>( kindNames );
			// Kind index 0 is human and 1 to 3 are bot levels 0 to 2. With no earlier parameters,
			// the first used slot is human and the rest are intermediate bots (index 2). Otherwise
			// a bot at level 1 maps back to index 2.
			kinds[ p ].setSelectedIndex( ( last == null )?( players.isEmpty()?0:2 )
					:( last.types[ p ] == Game.BOT )?1 + last.botLevels[ p ]:0 );
			// An empty earlier name falls back to the formatted default, e.g. the pattern filled
			// with 3 for slot 2.
			names[ p ] = new JTextField( ( (last == null) || (last.names[ p ] == null) )?player:last.names[ p ], 10 );
			// Names cannot be edited when creating a network game.
			names[ p ].setEnabled( !network );
			teams[ p ] = new JComboBox<>( teamNumbers );
			// With no earlier parameters, slots alternate between team indexes 0 and 1 by parity.
			// Math.max turns a negative stored team into index 0.
			teams[ p ].setSelectedIndex( ( last == null )?p % 2:Math.max( 0, last.teams[ p ] ) );
			for ( JComponent component : new JComponent[] { enabled[ p ], kinds[ p ], names[ p ], teams[ p ] } )
				grid.add( component );
			players.add( p );
			firstPlayers.add( player );
		}

		// game options
		JComboBox<?> firstPlayer = new JComboBox<>( firstPlayers.toArray() );
		JCheckBox sixPlaysAgain = new JCheckBox( m.getString("new_game_six_plays_again"), (last != null) && last.sixPlaysAgain );
		JCheckBox teamGame = new JCheckBox( m.getString("new_game_team_game"), (last != null) && last.teamGame );
		// Index 0 means 2 teams and index 1 means 3; the number is recovered as 2 + index.
		JComboBox<?> numberOfTeams = new JComboBox<>( new Integer[] { 2, 3 } );
		JTextField gameName = new JTextField( Barricade.networkPlayerName, 10 );
		JTextField password = new JTextField( 10 );
		JCheckBox moveHelpAllowed = new JCheckBox( m.getString("new_game_move_help_allowed"), true );
		JPanel options = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
		options.add( new JLabel( m.getString("new_game_first_player") ) );
		options.add( firstPlayer );
		options.add( teamGame );
		options.add( numberOfTeams );
		options.add( sixPlaysAgain );
		// An empty cell fills the second column, so the network options start on a new row.
		options.add( new JLabel() );
		if ( network )
		{
			options.add( new JLabel( m.getString("new_game_game_name") ) );
			options.add( gameName );
			options.add( new JLabel( m.getString("new_game_password") ) );
			options.add( password );
			options.add( moveHelpAllowed );
		}
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
		panel.add( grid );
		panel.add( options );

		// ask until valid or cancelled
		while ( JOptionPane.showConfirmDialog( owner, panel, m.getString( network?"new_game_network_dialog_title":"new_game_dialog_title" ),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION )
		{
			// A fresh object is built on every attempt; slots the board does not use keep their
			// default values.
			StartParameters parameters = new StartParameters();
			int count = 0;
			boolean teamsValid = true;
			for ( int p : players )
			{
				parameters.enabled[ p ] = enabled[ p ].isSelected();
				int kind = kinds[ p ].getSelectedIndex();
				parameters.types[ p ] = ( kind == 0 )?Game.HUMAN:Game.BOT;
				// Kind 0 (human) gets level 0, and kind 3 gets level 2.
				parameters.botLevels[ p ] = Math.max( 0, kind - 1 );
				parameters.names[ p ] = names[ p ].getText().trim();
				parameters.teams[ p ] = teams[ p ].getSelectedIndex();
				if ( parameters.enabled[ p ] )
				{
					count++;
					// Only enabled players are checked, against the chosen number even if team
					// game is off. With 2 teams, team indexes 0 and 1 pass, and a player left on
					// team 3 (index 2) fails.
					teamsValid &= parameters.teams[ p ] < 2 + numberOfTeams.getSelectedIndex();
				}
			}
			parameters.randomFirstPlayer = firstPlayer.getSelectedIndex() == 0;
			// For example, entry 2 of the first player combo maps to players.get(1), the second
			// used slot.
			parameters.startingPlayer = parameters.randomFirstPlayer?-1:players.get( firstPlayer.getSelectedIndex() - 1 );
			parameters.sixPlaysAgain = sixPlaysAgain.isSelected();
			parameters.teamGame = teamGame.isSelected();
			parameters.numberOfTeams = parameters.teamGame?2 + numberOfTeams.getSelectedIndex():-1;
			if ( network )
			{
				parameters.gameName = gameName.getText().trim();
				// Unlike the game name, the password is kept untrimmed.
				parameters.password = password.getText();
				parameters.moveHelpAllowed = moveHelpAllowed.isSelected();
			}

			// at least 2 players, a playing starting player, teams within their number, a game name
			if ( (count >= 2) && (parameters.randomFirstPlayer || parameters.enabled[ parameters.startingPlayer ])
					&& (teamsValid || !parameters.teamGame) && !( network && parameters.gameName.isEmpty() ) )
			{
				// Stored only once validation passes, so the next dialog is filled with the last
				// accepted entries.
				Barricade.startParameters = parameters;
				return( parameters );
			}
			// After the error the loop shows the same panel again, with the user's entries kept.
			JOptionPane.showMessageDialog( owner, m.getString("new_game_dialog_invalid"), m.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE );
		}
		// Reached when the dialog is cancelled or closed.
		return( null );
	}
}
