package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * Welcome window of the first start.
 * 
 ******************************************************************************/

public class FirstTimeDialog extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public FirstTimeDialog( Frame owner, String title )
	{
		super( owner );
	}
}
