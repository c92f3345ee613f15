/*
 * Command-line tool that either encrypts a Java properties file into a Base64 text file beside it,
 * or decrypts such a file and prints its entries. main reads the mode, input path, -key flag and
 * key from the first four arguments, with an optional property action and comma-separated names
 * after them. In encrypt mode it can first prompt on standard input for values of new properties
 * and rewrite the input file with them. It then hands the file to encryptFile, which sets
 * Encrypt's shared output path before calling Encrypt.encrypt2File. In decrypt mode it gets the
 * entries from Decrypt.getproperties and prints all of them or the named ones.
 */
package mx.com.syratra.Crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class CodeDecode
{
	//One reader of the standard input for the new values and the [y/n] answer, so that neither reads ahead of the other
	private static final BufferedReader br = new BufferedReader( new InputStreamReader( System.in ) );
	
	/**
	 * Every failure, including the RuntimeExceptions thrown for bad arguments, ends in the single
	 * catch at the bottom, which prints the message and exits with status 1; the closing Done
	 * lines are printed only when no exception escaped.
	 */
	public static void main( String[] args )
	{
		String strKey = "CHANGE_ME_SECRET_KEY";
		try
		{
			System.out.println( "> -------------------------------------------------------------" );
			System.out.println( "> Sample Labs CopyLeft(L) Octubre 2009" );
			System.out.println( "> Encrypt/Decrypt Java Properties Files, with 3DES in mode EDE" );

			// Four arguments are the minimum: mode, input file, the -key flag and the key value.
			// With fewer, the usage text is printed and the thrown message reaches the catch
			// below.
			if( args.length < 4 )
			{
				System.out.println( "> See usage mode:" );
				System.out.println( "\n> CodeDecode -{encrypt/decrypt} {input file} {-key keyvalue} [-add propertie1,propertie2,...] [-show propertie1,propertie2,...]");
				System.out.println( "\n> {-encrypt/-decrypt}       Only two modes encrypt/decrypt ");
				System.out.println( "> {input file}              Input File to process ");
				System.out.println( "> {-key keyvalue}           The secret key to encrypt or decrypt the input file");
				System.out.println( "> [-add properties]         For add new properties and hide values to the input file" );
				System.out.println( "> [-show properties]        For show specific properties after to decrypt the file" );
				System.out.println( "> -------------------------------------------------------------" );
				throw new RuntimeException( "Missing arguments" );	

			}

			//Get Action (encrypt/decrypt)
			String action = args[0].toLowerCase();
			//Set File to process (input file)
			String inputFile = args[1];
			//Secret key argument in command line
			String secretKeymode = args[2];
			// Only the encrypt branch checks args[2] against -key and the length of args[3];
			// decrypt uses args[3] as given.
			String secretKeyvalue = args[3];
			//Properties management in command line (add or show)
			String propertyAction = "-showall";
			String propertyNames = "";
			
			// Both branches take args[4] as the property action and args[5], when present, as the
			// name list. With exactly five arguments the list is empty, so for example decrypt
			// with -show but no names falls through to the invalid-action error.
			if( action.equals( "-encrypt" ) && args.length > 4 )
			{
				propertyAction = args[4];
				propertyNames = args.length > 5 ? args[5] : "";
			}
			else if ( args.length > 4 )
			{
				propertyAction = args[4];
				propertyNames = args.length > 5 ? args[5] : "";
			}
			
			strKey = secretKeyvalue;

			
			// The action was lowercased, so -ENCRYPT or -Decrypt also match here.
			if( action.equals( "-encrypt" ) )//Encryption process
			{
				System.out.println( "> Selected mode ENCRYPT ... ");
							
				//Check the key argument in command line (-key yourkeyhere)
				if( secretKeymode.equals("-key") && secretKeyvalue.length() > 0 )
				{
					//Check 24 characters min
					if( secretKeyvalue.length() < 24 )
					{
							// The 24 counts characters of the key as typed; the Encrypt and
							// Decrypt constructors apply their own check to the key that Tools.xor
							// derives from this one.
							throw new RuntimeException(" Encryption key was less than 24 characters");
					}
				}
				else
				{
					//Secret key value empty or don`t specified
					throw new RuntimeException(" The SECRET KEY specified is not valid.");
				}

				
				System.out.println("> The secret key will be generate with [" + strKey + "]..." );
				
				//If add property in command line is enabled
				if( propertyAction.equals( "-add" ) && propertyNames.length() > 0 )
				{
					// Any action other than -add, or -add without names, skips this block and only
					// encrypts. The file is loaded before prompting so the new values are merged
					// into the existing entries, and a name that already exists has its value
					// replaced.
					Properties properties = loadProperties( inputFile );
					System.out.println( "> Add new properties with hide values:" );

					//Build properties names from command line
					StringTokenizer sT = new StringTokenizer( propertyNames, "," );
					String[] propertyValue = new String[ sT.countTokens() + 1];
					String propertyName;
					int i = 0;
					while( sT.hasMoreTokens() )
					{
						// Each comma-separated token becomes a property name; empty tokens are
						// skipped, so a,,b asks for two values.
						propertyName = sT.nextToken( "," );
						System.out.print( ">\t" + propertyName + "= " );
						// Each value is one line from the shared reader; at end of input readLine
						// returns null and setProperty throws, which ends in main's error handler.
						propertyValue[i] = br.readLine();
						properties.setProperty( propertyName, propertyValue[i++] );
					}
				
					//Write changes in properties file !DESTROY ALL COMMENTS IN THE PROPERTIES FILE! 
					System.out.println( "> Write new properties with hide values..." );
					// The input file is rewritten in place before encryption, so encryptFile below
					// reads these new values; store writes a header comment line, a timestamp line
					// and the entries in hash order rather than their original order.
					BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( inputFile ) );
					properties.store( out, "" );
					out.close();

				}
				
				//Calls to method for encrypt 
				encryptFile( inputFile, strKey );
			}
			else if ( action.equals( "-decrypt" ) )//Decryption process
			{
				System.out.println( "> Selected mode DECRYPT... " );
				System.out.println( "> This version only show in the screen the file content decrypted" );
				
				System.out.println("> The secret key will be generate with [" + strKey + "]..." );
				//Get properties just for show it
				System.out.println( "> Decrypt the file & show properties... " );
				
				// A read or decryption failure inside getproperties is only printed there and
				// yields an empty Properties, so the listing below then shows nothing or reports
				// every name as missing.
				Properties propInfo = Decrypt.getproperties( inputFile, strKey );
				
				//Show properties
				if( propertyAction.equals( "-show" ) && propertyNames.length() > 0 )
				{
					// The tokenizer starts with whitespace delimiters, but every nextToken(",")
					// call switches it to commas for the rest of the scan, so a list such as a,b
					// yields a and b just as in encrypt mode.
					StringTokenizer sT = new StringTokenizer( propertyNames );
					String propertyName;
					while( sT.hasMoreTokens() )
					{
						propertyName = sT.nextToken( "," );
						// A property whose value is empty is reported the same way as one that is
						// absent.
						if( propInfo.getProperty( propertyName ) != null && propInfo.getProperty( propertyName ).length() > 0 )
						{
							System.out.println( ">" + "\t" + propertyName + "= " + propInfo.getProperty( propertyName ) );
						}
						else
						{
							System.out.print( "> The property " + propertyName + " don\u00b4t exist." );
						}
					}
				}
				else if( propertyAction.equals( "-showall" ) )
				{
					// Properties is a Hashtable, so entries are listed in hash order, not in their
					// order in the decrypted text.
					Iterator itr = propInfo.keySet().iterator();
					while ( itr.hasNext() )
					{
						String pName = (String) itr.next();
						System.out.println(">\t" + pName + "=" + propInfo.getProperty( pName ) );
					}
				}
				else
				{
					// Reached for any action other than -show or -showall, and for -show with an
					// empty name list.
					throw new RuntimeException( "> The action specified for decrypt is not valid. Please select -show or -showall" );
				}
			}//end if Decrypt
			else
			{
				// Any first argument other than -encrypt or -decrypt, after lowercasing, ends
				// here.
				throw new RuntimeException( "> The action specified is not valid. Please select encrypt or decrypt" );
			}
			
		}//end try
		catch( Exception e )
		{
			// Only the exception's message is shown; for exceptions wrapped by encryptFile that
			// message is the cause's class name and message.
			System.out.println( "> The process has finished due to an error" );
			System.out.println( "> Error found: " + e.getMessage() );
			System.exit( 1 );
		}
		
		System.out.println( "> Done." );
		System.out.println( "> -------------------------------------------------------------" );
		
	}//end main

	
	/**
	 * Call DES3 methods for Encrypt file using the host name like private key
	 * @param strInputFile	- Input File to process in DES3
	 * @param strKey		- an string with secret key chars 
	 */
	public static void encryptFile( String strInputFile, String strKey  )
	{
		//Create ouput file name (name.txt gives name.enc, any other name gets .enc added)
		String strOutputEncFile = strInputFile.replaceFirst( "\\.txt$", "" ) + ".enc";
		

		//Encrypted file name
		Encrypt.setEncryptedFile( strOutputEncFile );

			
			// fEncrip names the same path just stored with Encrypt.setEncryptedFile, which
			// encrypt2File writes to; that call must come before encrypt2File, or the output goes
			// to the previously stored path.
			File fOrig = new File( strInputFile );
			File fEncrip = new File( strOutputEncFile );
			
			try
			{
				// Check if input file exist
				if( fOrig.exists() )
				{
					// Check if encrypted file exist
					if( fEncrip.exists() )
					{
						// An existing output file is overwritten only after confirmation on
						// standard input.
						System.out.println("> Encrypted file already exists " + strOutputEncFile );
						System.out.print( "> Do you want to replace it [y/n]:" );
						// If standard input has ended, readLine returns null and the call below
						// throws, which the catch at the end wraps for main.
						String answer = br.readLine();
						// Any answer starting with y or Y, such as yes, replaces the file; an
						// empty line or anything else keeps it.
						if( answer.toUpperCase().startsWith( "Y" ) )
						{
							// Get xor name (host name + key = xor ) and encrypt the file
							Encrypt.encrypt2File( strInputFile, strKey );
							if( fEncrip.exists() )
								System.out.println("> " + strOutputEncFile + " was succesfully encrypted" );
							else 
								System.out.println("> " + strOutputEncFile + " was not encrypted" );
						}
						else
							System.out.println( "> " + strOutputEncFile + " was not encrypted" );
					}	
					else
					{
						//Get xor name (host name + key = xor ) and encrypt the file
						Encrypt.encrypt2File( strInputFile, strKey );

						// encrypt2File prints and swallows its own host, I/O and encryption
						// errors, so the existence of the output file is the only signal checked
						// here.
						if( fOrig.exists() && fEncrip.exists() )
						{
							System.out.println("> " + strOutputEncFile + " was succesfully encrypted" );
						}
						else if( fEncrip.exists() == false )
						System.out.println("> " + strOutputEncFile + " was not encrypted" );
					}//end if
				}
				else
				{
					System.out.println("> Text file to be encrypted doesn't exist:" + strInputFile );
				}
			}
			catch( Exception e )
			{
				// Wrapping as unchecked lets exceptions that escape encrypt2File, such as the
				// IllegalArgumentException for an empty input file, reach main's handler with the
				// cause's class and message.
				throw new RuntimeException( e );
			}
		
		
	}

	/**
	 * Reads through InputStreamReader with the platform default charset, as Decrypt does when
	 * parsing decrypted text; any failure, such as a missing file, is rethrown wrapped in a
	 * checked Exception for main.
	 */
	public static Properties loadProperties( String file ) throws Exception
	{
		Properties propTmp = new Properties();
		try
		{
			BufferedInputStream in = new BufferedInputStream( new FileInputStream( file ) );
			propTmp.load( new InputStreamReader( in ) );
			in.close();
			
			return propTmp;
		}
		catch ( Exception e )
		{
			throw new Exception( e );
		}
	}
	
}
