/*
 * Plays sounds by id from a map of audio files given at construction. One opened clip per id is
 * cached after its first use. play and loop both restart the clip from frame zero, once or
 * endlessly, and stop halts it. All three share the cache under the instance lock, and a failure
 * of any kind ends as a fine-level log entry.
 */
package tools.sound;

import barricade.Barricade;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/******************************************************************************
 * 
 * Plays sound effects and loops musics by id. Failures (no audio device) are
 * logged, never thrown.
 * 
 ******************************************************************************/

public class SoundManager
{
	private final Map<String, File> files;
	private final Map<String, Clip> clips = new HashMap<String, Clip>();

	public SoundManager( Map<String, File> files )
	{
		this.files = files;
	}

	public void play( String soundId )
	{
		start( soundId, false );
	}

	public void loop( String soundId )
	{
		start( soundId, true );
	}

	public synchronized void stop( String soundId )
	{
		Clip clip = clips.get( soundId );
		if ( clip != null )
			clip.stop();
	}

	/**************************************************************************
	 * Start a sound from its beginning, once or looped; clips open on first use.
	 **************************************************************************/

	private synchronized void start( String soundId, boolean loop )
	{
		try
		{
			Clip clip = clips.get( soundId );
			if ( clip == null )
			{
				clip = AudioSystem.getClip();
				// The clip is cached only after it opens, so a failed load is tried again on the
				// next call.
				try ( AudioInputStream in = AudioSystem.getAudioInputStream( files.get( soundId ) ) )
				{
					clip.open( in );
				}
				clips.put( soundId, clip );
			}
			// Stopping and rewinding first makes a repeated play restart the sound rather than be
			// ignored while it is still running.
			clip.stop();
			clip.setFramePosition( 0 );
			if ( loop )
				clip.loop( Clip.LOOP_CONTINUOUSLY );
			else
				clip.start();
		}
		catch( Exception e )
		{
			Barricade.logger.fine("Could not play sound " + soundId + ": " + e);
		}
	}
}
