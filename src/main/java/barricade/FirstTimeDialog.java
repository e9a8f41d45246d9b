package barricade;

import barricade.init.Initializer;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;

import tools.Misc;

/******************************************************************************
 * 
 * Welcome window of the first start.
 * 
 ******************************************************************************/

public class FirstTimeDialog extends JDialog
{
	public FirstTimeDialog( Frame owner, String title )
	{
		super( owner, title );
		String text = Barricade.messages.getString("first_time_dialog_welcome");
		JButton[] buttons = { VersionDialog.closeButton( this ) };
		// unregistered users are offered to register or buy a licence
		if ( !Barricade.isRegistered )
		{
			text += "<br><br>" + Barricade.messages.getString("first_time_dialog_unregistered");
			buttons = new JButton[] {
					VersionDialog.button( "first_time_dialog_register", e -> Misc.openUrl( this, Barricade.PROGRAM_REGISTER_BASE_URL ) ),
					VersionDialog.button( "first_time_dialog_buy", e -> Misc.openUrl( this, Barricade.PROGRAM_BUY_A_LICENSE_BASE_URL ) ),
					buttons[ 0 ] };
		}
		// shown once: not again at the next start, even if the program quits with it open
		Barricade.firstTime = false;
		Initializer.updatePropertyFile();
		VersionDialog.layOut( this, VersionDialog.label( text ), () -> Barricade.firstTimeDialog = null, buttons );
	}
}
