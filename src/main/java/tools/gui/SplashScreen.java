package tools.gui;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/******************************************************************************
 * 
 * Splash window showing an image for some seconds.
 * 
 ******************************************************************************/

public class SplashScreen
{
	/**************************************************************************
	 * Show the image; when wait is set, return once the window has closed.
	 **************************************************************************/

	public SplashScreen( Frame owner, Image image, int seconds, boolean wait )
	{
		// a modal window blocks the caller until the timer closes it
		final JDialog dialog = new JDialog( owner, wait );
		dialog.setUndecorated( true );
		dialog.add( new JLabel( new ImageIcon( image ) ) );
		dialog.pack();
		WindowPosition.centerWindowOnScreen( dialog );
		Timer timer = new Timer( seconds * 1000, e -> dialog.dispose() );
		timer.setRepeats( false );
		timer.start();
		dialog.setVisible( true );
	}
}
