/*
 * Checks that a SplashScreen with a 20 by 10 image and argument 1 keeps the constructor busy at
 * least 1000 ms and that no JDialog is showing once it returns.
 */
package tools.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;

import org.junit.Test;

public class SplashScreenTest
{
	@Test
	public void waitsThenCloses()
	{
		long start = System.currentTimeMillis();
		new SplashScreen( null, new BufferedImage( 20, 10, BufferedImage.TYPE_INT_RGB ), 1, true );
		assertTrue( System.currentTimeMillis() - start >= 1000 );
		for ( Window window : Window.getWindows() )
			assertFalse( window instanceof JDialog && window.isShowing() );
	}
}
