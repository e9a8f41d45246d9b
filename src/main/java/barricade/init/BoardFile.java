/*
 * Immutable holder of one board's checksum, file path and display name, filled in by the resource
 * loader and never changed afterwards.
 */
package barricade.init;

/******************************************************************************
 * 
 * A board file found at start: checksum, path and name.
 * 
 ******************************************************************************/

public class BoardFile
{
	private final long checksum;
	private final String path;
	private final String name;

	public BoardFile( long checksum, String path, String name )
	{
		this.checksum = checksum;
		this.path = path;
		this.name = name;
	}

	public long getChecksum() { return( checksum ); }
	public String getPath() { return( path ); }
	public String getName() { return( name ); }

	public String toString()
	{
		// Gives a text such as "Hill (42, boards/hill.brd)": the name first, then the checksum and
		// the path.
		return( name + " (" + checksum + ", " + path + ")" );
	}
}
