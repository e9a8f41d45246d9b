package tools.security;

/******************************************************************************
 * 
 * Licence key check.
 * 
 ******************************************************************************/

public class Registration
{
	// TODO skeleton
	public static boolean isRegistered( String userName, String userMail, byte[] key )
	{
		return( false );
	}
}
