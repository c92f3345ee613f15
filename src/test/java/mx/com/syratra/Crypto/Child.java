/*
 * Starts the built classes in a fresh JVM inside the test folder, feeds all the input at once and
 * collects the merged output with the exit code.
 */
package mx.com.syratra.Crypto;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program of the built classes as a user does: a child java process in a folder, with the given standard input. */
class Child
{
	final int exitCode;
	final byte[] out;

	private Child( int exitCode, byte[] out )
	{
		this.exitCode = exitCode;
		this.out = out;
	}

	String text()
	{
		return new String( out, StandardCharsets.UTF_8 );
	}

	static Child run( Path folder, byte[] input, String mainClass, String... args ) throws IOException, InterruptedException
	{
		// It uses the same java executable and class path as the test JVM, so the child sees the
		// classes under test.
		List<String> command = new ArrayList<>( Arrays.asList( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty( "java.class.path" ), mainClass ) );
		command.addAll( Arrays.asList( args ) );
		// Standard error is merged into out, so error messages can be matched through text().
		Process p = new ProcessBuilder( command ).directory( folder.toFile() ).redirectErrorStream( true ).start();
		p.getOutputStream().write( input );
		// Closing the stream ends the child's input, so a child that reads to the end does not
		// wait forever.
		p.getOutputStream().close();
		// The output is read fully before waitFor, so a child that fills the pipe cannot block
		// both sides.
		byte[] out = p.getInputStream().readAllBytes();
		return new Child( p.waitFor(), out );
	}

	static Child codeDecode( Path folder, String input, String... args ) throws IOException, InterruptedException
	{
		return run( folder, input.getBytes( StandardCharsets.UTF_8 ), "mx.com.syratra.Crypto.CodeDecode", args );
	}
}
