package barricade.init;

import barricade.Barricade;

import java.util.List;

/******************************************************************************
 * 
 * The musics the program offers: their sound ids, in menu order.
 * 
 ******************************************************************************/

public class MusicsInfo
{
	private final List<String> musicIds;

	public MusicsInfo( List<String> musicIds )
	{
		this.musicIds = musicIds;
	}

	public List<String> getMusicIds() { return( musicIds ); }

	/**************************************************************************
	 * Display name of a music: message "music_<id without _musicId>".
	 **************************************************************************/

	public String getMusicName( String musicId )
	{
		return( Barricade.messages.getString( "music_" + musicId.replace( "_musicId", "" ) ) );
	}
}
