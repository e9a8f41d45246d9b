package barricade.init;

import java.util.List;

/******************************************************************************
 * 
 * The musics the program offers: their sound ids, in menu order.
 * 
 ******************************************************************************/

public class MusicsInfo
{
	// TODO skeleton
	public List<String> getMusicIds()
	{
		return( null );
	}
}
