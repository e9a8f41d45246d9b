package barricade;

import java.util.Locale;

/******************************************************************************
 * 
 * Sends one run record to the statistics URL in the background.
 * 
 ******************************************************************************/

public class StatisticsSystem
{
	// TODO skeleton: owned by the dialogs part
	public static void sendRunStatistics( String url, Locale locale, String version, boolean registered,
			String userName, String userMail )
	{
	}
}
