package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * Test window: forces the next die value.
 * 
 ******************************************************************************/

public class TestWindow extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public TestWindow( Frame owner )
	{
		super( owner );
	}

	/** The forced value of the next roll, 0 when none; a value is used once. */
	public int takeForcedDieValue()
	{
		return( 0 );
	}
}
