/*
 * Round-trips text through Encrypt and Decrypt directly, with no child process. It also checks
 * which schemes the constructors accept.
 */
package mx.com.syratra.Crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncryptDecryptTest
{
	private static final String KEY = "abcdefghijklmnopqrstuvwx";

	@Test
	void roundTripsWithDesOrDesedeAndRefusesOtherSchemes() throws Exception
	{
		for( String scheme : new String[] { "DESede", "DES" } )
			assertEquals( "db.user=scott\n", new Decrypt( scheme, KEY ).decrypt( new Encrypt( scheme, KEY ).encrypt( "db.user=scott\n" ) ) );
		// An unsupported scheme is rejected when the object is built, before any text is
		// encrypted.
		assertThrows( IllegalArgumentException.class, () -> new Encrypt( "AES", KEY ) );
		assertThrows( IllegalArgumentException.class, () -> new Decrypt( "AES", KEY ) );
	}

	@Test
	void keyCombinedWithAnyHostNameIsAccepted() throws Exception
	{
		// a host name of the key's own letters, and one that turns the key's ends into spaces by a plain character XOR
		for( String host : new String[] { "0bcdefghijklmnopqrstuvw0", "p" } )
			new Encrypt( "DESede", Tools.xor( "0bcdefghijklmnopqrstuvw0", host ) );
	}
}
