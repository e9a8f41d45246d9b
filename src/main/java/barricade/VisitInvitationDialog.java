/*
 * Shows an invitation to the network tutorial (type 0) or, for any other type, the editor
 * tutorial, with a visit button, a close button and a do-not-propose check box. When the dialog
 * closes, a ticked box switches off the matching Barricade option and saves the property file.
 */
package barricade;

import barricade.init.Initializer;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import tools.Misc;

/******************************************************************************
 * 
 * Invitation to visit a tutorial: type 0 network, type 1 editor.
 * 
 ******************************************************************************/

public class VisitInvitationDialog extends JDialog
{
	public VisitInvitationDialog( Frame owner, int type )
	{
		super( owner, Barricade.messages.getString("visit_invitation_dialog_title") );
		// The message key chosen below follows the same type test, so the URL and the text always
		// match.
		String url = ( type == 0 )?Barricade.PROGRAM_NETWORK_HELP_BASE_URL:Barricade.PROGRAM_EDITOR_HELP_BASE_URL;
		JCheckBox doNotPropose = new JCheckBox( Barricade.messages.getString("visit_invitation_do_not_propose") );
		JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );
		panel.add( VersionDialog.label( Barricade.messages.getString( ( type == 0 )?"visit_invitation_network":"visit_invitation_editor" ) ) );
		panel.add( doNotPropose, BorderLayout.SOUTH );
		// onClose runs on windowClosed, which the visit button, the close button and the title bar
		// all lead to, so the check box counts however the dialog ends.
		VersionDialog.layOut( this, panel, () ->
		{
			// "do not propose again" clears the option and keeps it
			if ( !doNotPropose.isSelected() )
				return;
			if ( type == 0 )
				Barricade.displayNetworkTutorialInvitationOption = false;
			else
				Barricade.displayEditorTutorialInvitationOption = false;
			Initializer.updatePropertyFile();
		}, VersionDialog.button( "visit_invitation_visit", e ->
		{
			// dispose() closes the dialog, and the close triggers the onClose handler above.
			Misc.openUrl( this, url );
			dispose();
		} ), VersionDialog.closeButton( this ) );
	}
}
