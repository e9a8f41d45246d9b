/*
 * Centres a window on the screen by placing it relative to no component, which Swing treats as the
 * screen centre.
 */
package tools.gui;

import java.awt.Window;

/******************************************************************************
 * 
 * Window placement helpers.
 * 
 ******************************************************************************/

public class WindowPosition
{
	public static void centerWindowOnScreen( Window window )
	{
		window.setLocationRelativeTo( null );
	}
}
