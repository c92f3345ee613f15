/*
 * Mixes a secret key with the host name into the key that the tests hand to Encrypt and Decrypt.
 * An encrypted file then reads back only with the same key and the same host name.
 */
package mx.com.syratra.Crypto;

public class Tools
{

	/**
	 * Combines the secret key with the host name, so that what is encrypted with the key decrypts only on that host:
	 * each key character is shifted, over the 95 printable ASCII characters, by the host name character at the same
	 * position (cycling over the host name). The result keeps the key's length, and each of its characters lies
	 * between '!' and DEL, so trim() removes none and each is one UTF-8 byte of the 3DES key.
	 * @param key		- the secret key, 24 characters or more
	 * @param hostName	- the local host name
	 * @return the key combined with the host name
	 */
	public static String xor( String key, String hostName )
	{
		StringBuffer combined = new StringBuffer( key.length() );
		for( int i = 0; i < key.length(); i++ )
		{
			// An empty host name makes this modulo throw ArithmeticException, unless the key is
			// empty.
			int shift = hostName.charAt( i % hostName.length() );
			// For example, 'a' (97) with host 'h' (104) gives 97-32+104=169, floorMod 74, and
			// '!'+74 is 'k'.
			combined.append( (char) ( '!' + Math.floorMod( key.charAt( i ) - ' ' + shift, 95 ) ) );
		}
		return combined.toString();
	}

}
