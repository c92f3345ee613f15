/*
 * Drives CodeDecode end to end through child processes in a temporary folder, which is the working
 * directory for relative file names. Each test writes app.txt first, encrypts it to app.enc, then
 * decrypts or inspects that file. Answers to prompts travel on standard input in the order the
 * program asks.
 */
package mx.com.syratra.Crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeDecodeTest
{
	/**
	 * This key is exactly 24 characters, the shortest accepted; the test refusing a short key
	 * drops one character.
	 */
	private static final String KEY = "abcdefghijklmnopqrstuvwx";

	@TempDir
	Path folder;

	private void writeText( String properties ) throws Exception
	{
		Files.writeString( folder.resolve( "app.txt" ), properties );
	}

	private String decrypt( String key ) throws Exception
	{
		// Decrypting asks nothing, so the standard input is empty.
		return Child.codeDecode( folder, "", "-decrypt", "app.enc", "-key", key ).text();
	}

	@Test
	void encryptsThenShowsAllOrSomeProperties() throws Exception
	{
		writeText( "db.user=scott\ndb.pass=tiger\n" );
		assertEquals( 0, Child.codeDecode( folder, "", "-encrypt", "app.txt", "-key", KEY ).exitCode );
		String enc = Files.readString( folder.resolve( "app.enc" ) );
		// A blank file, or one with either plain value in it, would mean nothing was encrypted.
		assertFalse( enc.isBlank() || enc.contains( "scott" ) || enc.contains( "tiger" ), enc );

		String all = decrypt( KEY );
		assertTrue( all.contains( "db.user=scott" ) && all.contains( "db.pass=tiger" ), all );
		String some = Child.codeDecode( folder, "", "-decrypt", "app.enc", "-key", KEY, "-show", "db.pass,db.port" ).text();
		// With -show, each listed name prints as "name= value", and a missing name gets a message
		// instead. Properties that are not listed stay hidden.
		assertTrue( some.contains( "db.pass= tiger" ) && some.contains( "The property db.port don" ), some );
		assertFalse( some.contains( "scott" ), some );
	}

	@Test
	void addAsksForEachNewValueThenEncrypts() throws Exception
	{
		writeText( "db.user=scott\n" );
		// The three lines answer the prompts for a, b and c in that order.
		assertEquals( 0, Child.codeDecode( folder, "v1\nv2\nv3\n", "-encrypt", "app.txt", "-key", KEY, "-add", "a,b,c" ).exitCode );
		String all = decrypt( KEY );
		for( String property : new String[] { "a=v1", "b=v2", "c=v3", "db.user=scott" } )
			assertTrue( all.contains( property ), all );
	}

	@Test
	void replacesAnExistingEncOnlyAfterYes() throws Exception
	{
		writeText( "db.user=scott\n" );
		Child.codeDecode( folder, "", "-encrypt", "app.txt", "-key", KEY );
		Path enc = folder.resolve( "app.enc" );
		String first = Files.readString( enc );
		writeText( "db.user=tiger\n" );
		// An existing app.enc is kept when the answer is n.
		Child.codeDecode( folder, "n\n", "-encrypt", "app.txt", "-key", KEY );
		assertEquals( first, Files.readString( enc ) );

		// the answer follows a new value on the same standard input
		Child.codeDecode( folder, "v1\ny\n", "-encrypt", "app.txt", "-key", KEY, "-add", "a" );
		String all = decrypt( KEY );
		assertTrue( all.contains( "db.user=tiger" ) && all.contains( "a=v1" ), all );

		// a name without .txt gets .enc added, so y never replaces the input itself
		Files.writeString( folder.resolve( "app.properties" ), "db.user=scott\n" );
		Child.codeDecode( folder, "y\n", "-encrypt", "app.properties", "-key", KEY );
		assertEquals( "db.user=scott\n", Files.readString( folder.resolve( "app.properties" ) ) );
		assertTrue( Child.codeDecode( folder, "", "-decrypt", "app.properties.enc", "-key", KEY ).text().contains( "db.user=scott" ) );
	}

	@Test
	void refusesAShortKeyOrMissingArguments() throws Exception
	{
		writeText( "db.user=scott\n" );
		Child shortKey = Child.codeDecode( folder, "", "-encrypt", "app.txt", "-key", "abcdefghijklmnopqrstuvw" );
		assertEquals( 1, shortKey.exitCode );
		assertTrue( shortKey.text().contains( "Encryption key was less than 24 characters" ), shortKey.text() );
		assertFalse( Files.exists( folder.resolve( "app.enc" ) ) );

		// With no arguments at all, the exit code is 1 and the usage hint is printed.
		Child none = Child.codeDecode( folder, "" );
		assertEquals( 1, none.exitCode );
		assertTrue( none.text().contains( "See usage mode" ), none.text() );
	}

	@Test
	void decryptsOnlyWithTheSameKeyOnTheSameHost() throws Exception
	{
		writeText( "db.user=scott\n" );
		Child.codeDecode( folder, "", "-encrypt", "app.txt", "-key", KEY );
		// The key differs from KEY only in its last character.
		assertFalse( decrypt( "abcdefghijklmnopqrstuvwA" ).contains( "scott" ) );

		String enc = Files.readString( folder.resolve( "app.enc" ) );
		String host = InetAddress.getLocalHost().getHostName();
		// The file decrypts with KEY mixed with this host's name, which shows the stored text is
		// bound to the host.
		assertEquals( "db.user=scott\n", new Decrypt( "DESede", Tools.xor( KEY, host ) ).decrypt( enc ) );
		String otherHost;
		try
		{
			// Another host name may throw or yield other text; either counts as a failure to read
			// the file.
			otherHost = new Decrypt( "DESede", Tools.xor( KEY, "otherhost" ) ).decrypt( enc );
		}
		catch( Decrypt.EncryptionException e )
		{
			otherHost = null;
		}
		assertNotEquals( "db.user=scott\n", otherHost );
	}
}
