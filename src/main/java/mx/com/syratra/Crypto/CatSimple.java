/*
 * Copies standard input to standard output one byte at a time until end of input or a read error,
 * then flushes.
 */
package mx.com.syratra.Crypto;

import java.io.IOException;

public class CatSimple
{
    
	
	public static void main( String[] argv )
	{
		int b = -1;
		while( true )
		{
			try
			{
				b = System.in.read();
			}
			catch( IOException e )
			{
				System.err.println( e );
				break;
			}
			if( b == -1 ) break;
			System.out.write( b );
		}
		System.out.flush();
	}
	
}
