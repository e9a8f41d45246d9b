/*
 * Shows the about dialog with the version in bold and the licence state. It also holds the layout
 * helpers the other dialogs use: layOut places a component above a row of buttons, centres the
 * dialog on its owner and shows it, while button and label build localized buttons and HTML
 * labels. Because layOut shows the dialog, each constructor calls it last, after the content is
 * built.
 */
package barricade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/******************************************************************************
 * 
 * About window: program version and licence state.
 * 
 ******************************************************************************/

public class VersionDialog extends JDialog
{
	public VersionDialog( Frame owner, String title )
	{
		super( owner, title );
		// A registered user's name and mail are filled into the registered message; otherwise the
		// plain unregistered message is used.
		String licence = Barricade.isRegistered?MessageFormat.format( Barricade.messages.getString("version_dialog_registered"),
				Barricade.userName, Barricade.userMail ):Barricade.messages.getString("version_dialog_unregistered");
		// Clearing Barricade.versionDialog on close lets a later request build a new dialog.
		layOut( this, label( "<b>" + Barricade.PROGRAM_VERSION_FULL + "</b><br><br>" + licence ),
				() -> Barricade.versionDialog = null, closeButton( this ) );
	}

	/**************************************************************************
	 * Lay out a dialog (a component above a row of buttons), centre it on its
	 * owner and show it; onClose runs when it is closed.
	 **************************************************************************/

	static void layOut( JDialog dialog, Component center, Runnable onClose, JButton... buttons )
	{
		JPanel buttonPanel = new JPanel();
		for ( JButton button : buttons )
			buttonPanel.add( button );
		JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );
		panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		// With no constraint the component goes to BorderLayout.CENTER and takes all the space the
		// button row leaves.
		panel.add( center );
		panel.add( buttonPanel, BorderLayout.SOUTH );
		dialog.setContentPane( panel );
		// With DISPOSE_ON_CLOSE, closing from the title bar fires windowClosed just as dispose()
		// from a button does, so onClose runs either way.
		dialog.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		if ( onClose != null )
			dialog.addWindowListener( new WindowAdapter()
			{
				public void windowClosed( WindowEvent e )
				{
					onClose.run();
				}
			} );
		// Packing first gives the dialog its final size, so centring on the owner uses that size.
		dialog.pack();
		dialog.setLocationRelativeTo( dialog.getOwner() );
		// The JDialog(owner, title) constructors make modeless dialogs, so this returns at once
		// and the constructor finishes.
		dialog.setVisible( true );
	}

	static JButton button( String key, ActionListener listener )
	{
		JButton button = new JButton( Barricade.messages.getString( key ) );
		button.addActionListener( listener );
		return( button );
	}

	static JButton closeButton( JDialog dialog ) { return( button( "close", e -> dialog.dispose() ) ); }
	static JLabel label( String html ) { return( new JLabel( "<html>" + html + "</html>" ) ); }
}
