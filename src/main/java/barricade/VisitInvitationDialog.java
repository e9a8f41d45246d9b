package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * Invitation to visit a tutorial: type 0 network, type 1 editor.
 * 
 ******************************************************************************/

public class VisitInvitationDialog extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public VisitInvitationDialog( Frame owner, int type )
	{
		super( owner );
	}
}
