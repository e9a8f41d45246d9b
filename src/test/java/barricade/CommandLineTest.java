/*
 * Runs the program in a child JVM and checks its merged output and exit code for the help, secret
 * and version options, for refused argument sets, and for a server started with its options.
 * `start` builds the command from this JVM's `java.home` and class path. It sets `user.home` to
 * `target/home`, turns log redirection off and runs headless. `run` reads the whole output before
 * waiting, then asserts the exit code, with the arguments and output as the failure message.
 */
package barricade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/******************************************************************************
 * 
 * Command line parsing, run in a child JVM as the program exits.
 * 
 ******************************************************************************/

public class CommandLineTest
{
	private static final String HELP = "BARRICADE COMMAND LINE OPTIONS";

	private static Process start( String... args ) throws Exception
	{
		List<String> command = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java",
				"-cp", System.getProperty( "java.class.path" ), "-Duser.home=target/home",
				"-Dbarricade.noredirect=true", "-Djava.awt.headless=true", "barricade.Barricade" ) );
		command.addAll( Arrays.asList( args ) );
		// With the error stream merged into standard output, one stream holds all the text, and
		// the child cannot stall on an unread error pipe.
		return( new ProcessBuilder( command ).redirectErrorStream( true ).start() );
	}

	private static String run( int expectedExitCode, String... args ) throws Exception
	{
		Process process = start( args );
		// The output is read to end of stream before `waitFor`, so the child is never held up by a
		// full pipe; `readAllBytes` returns once the child closes its output.
		String output = new String( process.getInputStream().readAllBytes() );
		assertTrue( process.waitFor( 30, TimeUnit.SECONDS ) );
		// The failure message starts with the arguments, so a wrong exit code shows which argument
		// set caused it.
		assertEquals( Arrays.toString( args ) + "\n" + output, expectedExitCode, process.exitValue() );
		return( output );
	}

	private static int freePort() throws Exception
	{
		// Binding port 0 lets the system choose a free port; the socket closes before returning,
		// so the child can bind that port itself.
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			return( socket.getLocalPort() );
		}
	}

	@Test
	public void helpSecretAndVersionExit() throws Exception
	{
		// All three spellings of help must exit with 0, while `-secret` prints the system
		// properties and exits with 1.
		for ( String option : new String[] { "-help", "-h", "?" } )
			assertTrue( run( 0, option ).contains( HELP ) );
		assertTrue( run( 1, "-secret" ).contains( "BARRICADE SYSTEM PROPERTIES" ) );
		assertTrue( run( 0, "-version" ).contains( " Barricade version: 4.0.0" ) );
	}

	@Test
	public void badArgumentsPrintHelpAndFail() throws Exception
	{
		String[][] refused = { { "-server", "-port", "abc" }, { "-server", "-bogus" }, { "-autoConnect" },
				{ "-autoConnect", "me", "-port" }, { "-server", "-notificationMailer", "a@x:A:b@y:25" },
				{ "-server", "-name", "n", "-nameFile", "f" }, { "-autoServer", "me", "-maxGames", "2" } };
		// Each refused argument set must exit with 1 and print the help text.
		for ( String[] args : refused )
			assertTrue( run( 1, args ).contains( HELP ) );
	}

	@Test
	public void serverTakesItsOptions() throws Exception
	{
		int port = freePort();
		// Every port is freshly chosen; the mailer's last field is one of them, with `localhost`
		// before it.
		Process process = start( "-server", "-port", "" + port, "-jmxPort", "" + freePort(), "-notPublicServer",
				"-notLanServer", "-noUpnp", "-maxClients", "2", "-name", "Test server",
				"-notificationMailer", "a@x:A:b@y:localhost:" + freePort() );
		try
		{
			BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			StringBuilder output = new StringBuilder();
			String line;
			// The loop reads until the line with "notification mailer enabled" or end of stream.
			// That line stays in `line` and is not appended, so the last assertion checks it ends
			// with "true".
			while ( ((line = reader.readLine()) != null) && !line.contains( "notification mailer enabled" ) )
				output.append( line ).append( '\n' );
			assertTrue( output.toString(), output.indexOf( "==> Game server listening on port " + port ) >= 0 );
			assertTrue( output.indexOf( "maximum number of clients : 2" ) >= 0 );
			assertTrue( output.indexOf( "public declaration : false" ) >= 0 );
			assertTrue( output.indexOf( "name : <Test server>" ) >= 0 );
			assertTrue( line, (line != null) && line.endsWith( "true" ) );
		}
		finally
		{
			// The server child keeps running after the checks, so it is destroyed and waited for
			// here, even when an assertion fails.
			process.destroy();
			process.waitFor( 30, TimeUnit.SECONDS );
		}
	}
}
