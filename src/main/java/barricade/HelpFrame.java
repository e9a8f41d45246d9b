package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * Help window showing the HTML help and following its links.
 * 
 ******************************************************************************/

public class HelpFrame extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public HelpFrame( Frame owner, String title, URL url )
	{
		super( owner );
	}
}
