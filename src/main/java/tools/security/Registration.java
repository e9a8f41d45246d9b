package tools.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/******************************************************************************
 * 
 * Licence key check: the key is an Ed25519 signature of "user\nmail".
 * 
 ******************************************************************************/

public class Registration
{
	private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEAsBAWQloaLDScgoOr+gt7Qs0BS+qNwUoljILns9vFy8E=";

	/**************************************************************************
	 * True when key is the product's signature of the user name and mail.
	 **************************************************************************/

	public static boolean isRegistered( String userName, String userMail, byte[] key )
	{
		try
		{
			Signature signature = Signature.getInstance( "Ed25519" );
			signature.initVerify( KeyFactory.getInstance( "Ed25519" ).generatePublic(
					new X509EncodedKeySpec( Base64.getDecoder().decode( PUBLIC_KEY ) ) ) );
			signature.update( ( userName + "\n" + userMail ).getBytes( StandardCharsets.UTF_8 ) );
			return( signature.verify( key ) );
		}
		catch( Exception e )
		{
			return( false );
		}
	}
}
