/*
 * Static helpers. One turns a throwable's stack trace into a string. The other opens a link in the
 * desktop browser, and when browsing is unsupported or throws, it shows the link in a read-only
 * text field inside an information dialog instead.
 */
package tools;

import barricade.Barricade;

import java.awt.Component;
import java.awt.Desktop;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/******************************************************************************
 * 
 * Miscellaneous helpers.
 * 
 ******************************************************************************/

public class Misc
{
	public static String throwableToString( Throwable t )
	{
		StringWriter writer = new StringWriter();
		// The trace, with its causes, goes into the in-memory writer, whose whole text is
		// returned.
		t.printStackTrace( new PrintWriter( writer ) );
		return( writer.toString() );
	}

	/**************************************************************************
	 * Open a link in the browser, or show it in a message where none can.
	 **************************************************************************/

	public static void openUrl( Component parent, String url )
	{
		try
		{
			if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
			{
				Desktop.getDesktop().browse( new URI( url ) );
				// Returning here skips the dialog. An unsupported browse action or any exception
				// falls through to it.
				return;
			}
		}
		catch( Exception e )
		{
			Barricade.logger.fine("Could not open browser on " + url + ": " + e);
		}

		// show the address in a field it can be copied from
		JTextField field = new JTextField( url );
		field.setEditable( false );
		JOptionPane.showMessageDialog( parent, new Object[]{ Barricade.messages.getString("open_url_manually"), field },
				Barricade.messages.getString("info_dialog_title"), JOptionPane.INFORMATION_MESSAGE );
	}
}
