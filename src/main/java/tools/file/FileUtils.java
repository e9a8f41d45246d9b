/*
 * File helpers. One copies a file into place, creating the target's parent directories, and guards
 * against replacing an existing target. The other reads a whole file into a trimmed string in a
 * chosen charset.
 */
package tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/******************************************************************************
 * 
 * File helpers.
 * 
 ******************************************************************************/

public class FileUtils
{
	/**************************************************************************
	 * Copy a file, replacing the target only when overwrite is set.
	 **************************************************************************/

	public static void copyFile( File source, File target, boolean overwrite ) throws IOException
	{
		// This check alone decides about overwriting, because the copy below always passes
		// REPLACE_EXISTING. Past this point, an existing target is replaced.
		if ( target.exists() && !overwrite )
			throw( new IOException("File already exists: " + target) );
		if ( target.getParentFile() != null )
			target.getParentFile().mkdirs();
		Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}

	/**************************************************************************
	 * Read a whole file as a string, in the given charset (UTF-8 when null).
	 **************************************************************************/

	public static String readFileAsString( String path, String charset ) throws IOException
	{
		// An unknown or malformed charset name makes Charset.forName throw an unchecked exception,
		// not an IOException.
		Charset cs = ( charset == null )?StandardCharsets.UTF_8:Charset.forName( charset );
		// Leading and trailing whitespace, including a final newline, is removed from the returned
		// text.
		return( new String( Files.readAllBytes( new File( path ).toPath() ), cs ).trim() );
	}
}
