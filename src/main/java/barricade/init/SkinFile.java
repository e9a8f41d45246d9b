package barricade.init;

/******************************************************************************
 * 
 * A skin folder found at start: checksum, folder path and name.
 * 
 ******************************************************************************/

public class SkinFile extends BoardFile
{
	public SkinFile( long checksum, String path, String name )
	{
		super( checksum, path, name );
	}
}
