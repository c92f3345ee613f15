/*
 * Turns Base64 ciphertext back into text with DES or triple DES, and loads a properties file
 * encrypted that way. An instance builds its key spec, key factory and cipher once in the
 * constructor. decrypt creates the secret key and reinitialises the cipher on every call, so one
 * instance can decrypt repeatedly. getproperties derives the key from the caller's key string and
 * the local host name through Tools.xor, as Encrypt.encrypt2File does, then reads the whole file,
 * decrypts it and parses the result as properties.
 */
package mx.com.syratra.Crypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Decrypt
{
	
	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private Cipher cipher;
	
	public Decrypt( String encryptionScheme ) throws EncryptionException
	{
		this( encryptionScheme, "CHANGE_ME_DEFAULT_ENCRYPTION_KEY" );
	}
	
	public Decrypt( String encryptionScheme, String encryptionKey ) throws EncryptionException
	{

		if( encryptionKey == null )
			throw new IllegalArgumentException("encryption key was null");
		// Length is checked on the trimmed key, but the untrimmed bytes feed the key spec.
		// DESedeKeySpec uses the first 24 bytes and DESKeySpec the first 8, so a 30-character
		// ASCII key has its last 6 characters ignored under DESede.
		if( encryptionKey.trim().length() < 24 )
			throw new IllegalArgumentException("encryption key was less than 24 characters");

		try
		{
			byte[] keyAsBytes = encryptionKey.getBytes("UTF8");
			if( encryptionScheme.equals( "DESede" ) )
				keySpec = new DESedeKeySpec( keyAsBytes );
			else if( encryptionScheme.equals( "DES" ) )
				keySpec = new DESKeySpec( keyAsBytes );
			else
				throw new IllegalArgumentException( "Encryption scheme not supported: "   + encryptionScheme );

			keyFactory = SecretKeyFactory.getInstance( encryptionScheme );
			// No mode or padding is named, so the provider's defaults for the scheme apply;
			// Encrypt uses the same transformation string, which keeps the two compatible.
			cipher = Cipher.getInstance( encryptionScheme );
		}
		catch (InvalidKeyException e)
		{
			throw new EncryptionException(e); 
		}
		catch (UnsupportedEncodingException e)
		{
			throw new EncryptionException(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new EncryptionException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException
	{
		// getproperties does not catch this IllegalArgumentException, so an empty or blank
		// encrypted file reaches main's handler instead of yielding empty properties.
		if( encryptedString == null || encryptedString.trim().length() <= 0 )
			throw new IllegalArgumentException("encrypted string was null or empty");


		try
		{
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] ciphertext = Base64.decodeBase64(encryptedString.getBytes());
			byte[] cleartext = cipher.doFinal(ciphertext);

			return new String( cleartext, "UTF8" );
		}
		catch (Exception e)
		{
			throw new EncryptionException(e);
		}
	}
	
	public static class EncryptionException extends Exception
	{
		static final long serialVersionUID = 1L;
		public EncryptionException( Throwable t) { super(t); }
	}
	
	public static Properties getproperties( String file, String keyString )
	{
		boolean propsLoaded	= false;
		
		Properties properties = new Properties();

		if( !propsLoaded )
		{
			String key = "";
			StringBuffer stringOriginal = new StringBuffer( "" );
			Decrypt decrypter = null;
			InputStream decryptedStream = null;
			try
			{
			     	String hostName = InetAddress.getLocalHost().getHostName();
			     	key = Tools.xor( keyString, hostName );
			     	
					decrypter = new Decrypt( "DESede", key );

					//Read the file to ciphered
					BufferedReader br = new BufferedReader( new FileReader( file ) );
					
					while( br.ready() )
					{
						//Read line by line
						stringOriginal.append( br.readLine() + "\n" );
					}
					br.close();
					//Deciphered string
					decryptedStream = new ByteArrayInputStream( decrypter.decrypt( stringOriginal.toString() ).getBytes() );
					
					properties.load( new InputStreamReader( decryptedStream ) );
					
					propsLoaded = true;
					// Returning here skips the fallback below, which is reached only after a
					// printed I/O or decryption error, for example from a wrong key, so callers
					// then get an empty Properties rather than an exception.
					return properties;

			}
			catch(IOException ioe)
			{
				System.out.println( "> Error reading file: " + ioe.getMessage() );
			}
			catch( EncryptionException ee )
			{
				System.out.println( "> Error encrypting file: " + ee.getMessage() );
			}
		}
		return properties;
	}
	
}
