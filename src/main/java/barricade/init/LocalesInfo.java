/*
 * Collects the language codes that have a messages file in a folder, taken from the file names;
 * Initializer uses this list to pick the locale.
 */
package barricade.init;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * 
 * The locales the program has messages for.
 * 
 ******************************************************************************/

public class LocalesInfo
{
	private final List<String> languages = new ArrayList<String>();

	/**************************************************************************
	 * Find the languages of the messages_<language>.properties of a folder.
	 **************************************************************************/

	public LocalesInfo( File folder )
	{
		String[] names = folder.list();
		if ( names != null )
			for ( String name : names )
				if ( name.matches( "messages_\\w+\\.properties" ) )
					languages.add( name.substring( 9, name.length() - 11 ) );
	}

	public List<String> getLanguages() { return( languages ); }
}
