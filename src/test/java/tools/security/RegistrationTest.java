/*
 * Checks that Registration.isRegistered refuses a name and mail signed with an Ed25519 key pair
 * generated during the test, as well as a 64-byte array of zeros, a 3-byte array and null.
 */
package tools.security;

import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class RegistrationTest
{
	@Test
	public void refusesForeignAndGarbageKeys() throws Exception
	{
		// a key signed by a throwaway key pair
		Signature signature = Signature.getInstance( "Ed25519" );
		signature.initSign( KeyPairGenerator.getInstance( "Ed25519" ).generateKeyPair().getPrivate() );
		signature.update( "Ann\nann@example.org".getBytes( StandardCharsets.UTF_8 ) );
		assertFalse( Registration.isRegistered( "Ann", "ann@example.org", signature.sign() ) );

		// Ed25519 signatures are 64 bytes long, so this case differs from a real signature only in
		// content, while the 3-byte case also has the wrong length.
		assertFalse( Registration.isRegistered( "Ann", "ann@example.org", new byte[ 64 ] ) );
		assertFalse( Registration.isRegistered( "Ann", "ann@example.org", new byte[]{ 1, 2, 3 } ) );
		assertFalse( Registration.isRegistered( "Ann", "ann@example.org", null ) );
	}
}
