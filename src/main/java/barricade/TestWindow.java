package barricade;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/******************************************************************************
 * 
 * Test window: forces the next die value.
 * 
 ******************************************************************************/

public class TestWindow extends JDialog
{
	private final JTextField dieValue = new JTextField( 3 );

	public TestWindow( Frame owner )
	{
		super( owner, Barricade.messages.getString("test_window_title") );
		JPanel panel = new JPanel();
		panel.add( new JLabel( Barricade.messages.getString("test_window_next_die_value") ) );
		panel.add( dieValue );
		VersionDialog.layOut( this, panel, null, VersionDialog.closeButton( this ) );
	}

	/** The forced value of the next roll, 0 when none; a value is used once. */
	public int takeForcedDieValue()
	{
		int value = 0;
		try
		{
			value = Integer.parseInt( dieValue.getText().trim() );
		}
		catch( NumberFormatException e )
		{
			// no forced value
		}
		dieValue.setText( "" );
		return( ( (value >= 1) && (value <= 6) )?value:0 );
	}
}
