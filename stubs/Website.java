// Stand-in for the program's web site: run "java stubs/Website.java PORT", use it as the HTTP proxy.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Website
{
	static final Path VERSION_FILE = Path.of( "stubs", "currentVersion.xml" );
	static final List<String> runRecords = new CopyOnWriteArrayList<>();
	// servers directory: "address:port" -> "address port public lan name"
	static final Map<String, String> servers = new TreeMap<>();

	public static void main( String[] args ) throws IOException
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( Integer.parseInt( args[ 0 ] ) ), 0 );
		server.createContext( "/", Website::handle );
		server.start();
		System.out.println( "Web site stand-in on port " + args[ 0 ] );
	}

	static void handle( HttpExchange exchange ) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
		System.out.println( exchange.getRequestMethod() + " " + exchange.getRequestURI() );
		int status = 200;
		String answer;
		if ( path.equals( "/update/currentVersion.xml" ) )
			answer = Files.readString( VERSION_FILE );
		else if ( path.equals( "/stats/run_stats_handler.php" ) )
			answer = runStats( exchange.getRequestMethod(), body );
		else if ( path.equals( "/servers_directory/directory.php" ) )
			answer = directory( exchange, parse( exchange.getRequestURI().getRawQuery() ) );
		else if ( path.startsWith( "/redirection/" ) )
			answer = "<html><body><h1>" + path.substring( 13 ) + "</h1><p>This link leads to the " + path.substring( 13 )
					+ " page of the web site.</p></body></html>";
		else
		{
			status = 404;
			answer = "Not found: " + path;
		}
		byte[] bytes = answer.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", answer.startsWith( "<html>" ) ? "text/html" : "text/plain" );
		exchange.sendResponseHeaders( status, bytes.length );
		try ( OutputStream out = exchange.getResponseBody() )
		{
			out.write( bytes );
		}
	}

	// a POST records a run, a GET lists the records
	static String runStats( String method, String body )
	{
		if ( method.equals( "POST" ) )
		{
			Map<String, String> record = parse( body );
			runRecords.add( record.toString() );
			System.out.println( "Run record: " + record );
			return( "OK" );
		}
		return( String.join( "\n", runRecords ) + "\n" );
	}

	static synchronized String directory( HttpExchange exchange, Map<String, String> query )
	{
		String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		String action = query.getOrDefault( "action", "list" );
		if ( action.equals( "declare" ) )
			servers.put( address + ":" + query.get( "port" ), address + " " + query.get( "port" ) + " "
					+ query.getOrDefault( "public", "0" ) + " " + query.getOrDefault( "lan", "0" ) + " " + query.get( "name" ) );
		else if ( action.equals( "remove" ) )
			servers.remove( address + ":" + query.get( "port" ) );
		else
			return( servers.isEmpty() ? "" : String.join( "\n", servers.values() ) + "\n" );
		System.out.println( "Directory: " + servers.values() );
		return( "OK" );
	}

	static Map<String, String> parse( String form )
	{
		Map<String, String> map = new HashMap<>();
		for ( String pair : ( form == null ) ? new String[ 0 ] : form.split( "&" ) )
		{
			String[] kv = pair.split( "=", 2 );
			if ( kv[ 0 ].length() > 0 )
				map.put( URLDecoder.decode( kv[ 0 ], StandardCharsets.UTF_8 ),
						URLDecoder.decode( kv.length > 1 ? kv[ 1 ] : "", StandardCharsets.UTF_8 ) );
		}
		return( map );
	}
}
