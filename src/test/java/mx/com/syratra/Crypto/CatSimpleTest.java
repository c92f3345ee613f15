/*
 * Checks that CatSimple, run as a child process, writes back its standard input byte for byte.
 */
package mx.com.syratra.Crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatSimpleTest
{
	@TempDir
	Path folder;

	@Test
	void copiesBytesWithOrWithoutAFinalNewline() throws Exception
	{
		// The second input has no final newline and holds a zero byte and 0xFF, so any line or
		// text decoding would alter it.
		for( byte[] input : new byte[][] { { 'a', 'b', '\n' }, { 'a', '\n', 'b', 0, (byte) 0xFF } } )
			assertArrayEquals( input, Child.run( folder, input, "mx.com.syratra.Crypto.CatSimple" ).out );
	}
}
