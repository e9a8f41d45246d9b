/*
 * Builds a form body from the locale, version, registration flag, user name and mail, then posts
 * it from a daemon thread through UpdateSystem.http, so the caller does not wait on the network.
 * Any failure while sending is logged at info level and otherwise ignored.
 */
package barricade;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/******************************************************************************
 * 
 * Sends one run record to the statistics URL in the background.
 * 
 ******************************************************************************/

public class StatisticsSystem
{
	/**************************************************************************
	 * Post the run record (locale, version, registered, user, mail).
	 **************************************************************************/

	public static void sendRunStatistics( String url, Locale locale, String version, boolean registered,
			String userName, String userMail )
	{
		// The flag goes out as 1 or 0, and every string passes through encode, so a null name or
		// mail is sent as an empty value.
		String data = "locale=" + encode( locale.toString() ) + "&version=" + encode( version ) + "&registered="
				+ ( registered?1:0 ) + "&user=" + encode( userName ) + "&mail=" + encode( userMail );
		// The body is fully built before the thread starts, so the thread only reads a finished
		// string.
		UpdateSystem.startDaemon( "run statistics", () ->
		{
			try
			{
				UpdateSystem.http( url, data );
				Barricade.logger.finest("Run statistics sent");
			}
			catch( Exception e )
			{
				Barricade.logger.info("Could not send run statistics: " + e);
			}
		} );
	}

	private static String encode( String value )
	{
		// URLEncoder needs a non-null string, so null is swapped for an empty one; UTF-8 matches
		// the charset http uses to write the body.
		return( URLEncoder.encode( ( value == null )?"":value, StandardCharsets.UTF_8 ) );
	}
}
