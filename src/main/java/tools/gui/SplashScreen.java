package tools.gui;

import java.awt.Frame;
import java.awt.Image;

/******************************************************************************
 * 
 * Splash window showing an image for some seconds.
 * 
 ******************************************************************************/

public class SplashScreen
{
	// TODO skeleton: owner, image, seconds shown, wait (blocks the caller until closed)
	public SplashScreen( Frame owner, Image image, int seconds, boolean wait )
	{
	}
}
