package tools.sound;

/******************************************************************************
 * 
 * Plays sound effects and loops musics by id.
 * 
 ******************************************************************************/

public class SoundManager
{
	// TODO skeleton: ids are the Barricade *_SOUND constants
	public void play( String soundId )
	{
	}

	public void loop( String soundId )
	{
	}

	public void stop( String soundId )
	{
	}
}
