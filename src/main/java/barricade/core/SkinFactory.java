/*
 * Keeps one Skin per checksum, so repeated requests for the same skin reuse the already-loaded
 * images instead of reading the folder again.
 */
package barricade.core;

import java.util.HashMap;
import java.util.Map;

/******************************************************************************
 * 
 * Creates skins and caches them by checksum.
 * 
 ******************************************************************************/

public class SkinFactory
{
	/**
	 * Shared by all callers; access goes through the synchronized method.
	 */
	private static final Map<Long, Skin> skins = new HashMap<Long, Skin>();

	/**
	 * When the checksum is already cached, path is ignored; a failed load throws before anything
	 * is cached.
	 */
	public static synchronized Skin createSkinFromSkinFile( long checksum, String path )
	{
		Skin skin = skins.get( checksum );
		if ( skin == null )
		{
			skin = new Skin( checksum, path );
			skins.put( checksum, skin );
		}
		return( skin );
	}
}
