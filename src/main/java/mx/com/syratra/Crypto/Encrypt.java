/*
 * Encrypts text with DES or triple DES and writes a whole file's contents, encrypted and Base64
 * encoded, to an output path held in a static field. setEncryptedFile must set that path before
 * encrypt2File runs, because encrypt2File takes no output argument and always writes to the last
 * path set. encrypt2File derives the key from the caller's key string and the local host name
 * through Tools.xor, builds a DESede instance, reads the input file and hands its text to encrypt.
 */
package mx.com.syratra.Crypto;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Encrypt
{
		
       	private static String encryptedFile = "";
       	
    	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private Cipher cipher;
	
	public Encrypt( String encryptionScheme ) throws EncryptionException
	{
                this( encryptionScheme, "CHANGE_ME_DEFAULT_ENCRYPTION_KEY");
	}
	
	public Encrypt(String encryptionScheme, String encryptionKey)
			throws EncryptionException
	{

                if (encryptionKey == null)
                {
                    throw new EncryptionException("encryption key was null");
                }
                // Unlike Decrypt, a null or short key is reported as a checked
                // EncryptionException; encrypt2File catches it and only prints the message, so no
                // output file is written.
                if (encryptionKey.trim().length() < 24)
                {
                    throw new EncryptionException("encryption key was less than 24 characters");
                }

		try
		{
			byte[] keyAsBytes = encryptionKey.getBytes("UTF8");
			if (encryptionScheme.equals("DESede"))
			{
                            keySpec = new DESedeKeySpec(keyAsBytes);
			}
			else if (encryptionScheme.equals("DES"))
			{
                            keySpec = new DESKeySpec(keyAsBytes);
			}
			else
			{
                            throw new IllegalArgumentException("Encryption scheme not supported: " + encryptionScheme);
			}

			keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			cipher = Cipher.getInstance(encryptionScheme);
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
	
	public static void setEncryptedFile( String file )
	{
	    encryptedFile = file;
	}
	   
	public static class EncryptionException extends Exception
	{
		static final long serialVersionUID = 1L;
		public EncryptionException( Throwable t) { super(t); }
		public EncryptionException( String m ) { super( m ); }
	}
	
	public static void encrypt2File( String fileOrigin, String keyString ) throws Exception
	{
		try
		{
			     	String hostName = InetAddress.getLocalHost().getHostName();
			     	//key using xor between host and a 24 characters secret key
			     	String key = Tools.xor( keyString, hostName );
				
			StringBuffer stringOriginal = new StringBuffer( "" );

			Encrypt encrypter = null;

			String encryptedString = "";

			FileWriter fw;

			System.out.println( "> File to cypher = " + encryptedFile );
			
			encrypter = new Encrypt( "DESede", key );

			//Read the file to ciphered
			BufferedReader br = new BufferedReader( new FileReader( fileOrigin ) );

			// Every line gets a trailing newline, so CRLF endings become LF and the text always
			// ends with a newline; Decrypt.getproperties rebuilds its input the same way.
			while( br.ready() )
			{
				//Read line by line
				stringOriginal.append( br.readLine() + "\n" );
			}
			br.close();

			// For an empty input file the text is empty, so encrypt throws
			// IllegalArgumentException, which escapes this method's catches to the caller.
			encryptedString = encrypter.encrypt(stringOriginal.toString());
			
			//Open the output file
			fw = new FileWriter( encryptedFile );
			// The Base64 text is written as a single line with no trailing newline, in the
			// platform default charset.
			fw.write( encryptedString );
			fw.close();
		}
		catch ( UnknownHostException h )
		{
			// This catch sits before the IOException catch because UnknownHostException is a
			// subclass of IOException and would otherwise be unreachable.
			System.out.println( "> Error when trying to get Local Host Name" );
		}
		catch ( IOException ioe )
		{
			System.out.println( "> Error writing to file: " + ioe.getMessage() );
			ioe.printStackTrace();
		}
		catch( EncryptionException ee )
		{
			System.out.println( "> Error encrypting file: " + ee.getMessage() );
		}
	}
	
	public String encrypt(String unencryptedString) throws EncryptionException
	{
                // A file of only blank lines, such as two empty lines giving the text \n\n, trims
                // to nothing and is rejected here too.
                if (unencryptedString == null || unencryptedString.trim().length() == 0)
                {
                    throw new IllegalArgumentException("unencrypted string was null or empty");
                }

		try
		{
			// The secret key is regenerated and the cipher reinitialised on every call, so one
			// instance can encrypt several strings.
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init( Cipher.ENCRYPT_MODE, key );
			byte[] cleartext = unencryptedString.getBytes("UTF8");      
			byte[] ciphertext = cipher.doFinal(cleartext);

			// With the usual PKCS5 padding to triple DES's 8-byte block, 20 plaintext bytes become
			// 24 cipher bytes and then 32 Base64 characters.
			return new String( Base64.encodeBase64( ciphertext ), "UTF8" );
		}
		catch (Exception e)
		{
                    throw new EncryptionException(e);
		}
	}
	
}
