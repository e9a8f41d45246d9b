package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * About window: program version and licence state.
 * 
 ******************************************************************************/

public class VersionDialog extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public VersionDialog( Frame owner, String title )
	{
		super( owner );
	}
}
