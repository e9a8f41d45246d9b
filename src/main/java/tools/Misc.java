package tools;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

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
		t.printStackTrace( new PrintWriter( writer ) );
		return( writer.toString() );
	}

	/**************************************************************************
	 * Open a link in the browser, or show it in a message where none can.
	 **************************************************************************/

	public static void openUrl( Component parent, String url )
	{
		// TODO skeleton
	}
}
