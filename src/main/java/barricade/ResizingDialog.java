package barricade;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;

/******************************************************************************
 * 
 * Board resizing dialog (Options > Graphics).
 * 
 ******************************************************************************/

public class ResizingDialog extends JDialog
{
	// TODO skeleton: owned by the dialogs part
	public ResizingDialog( Frame owner, String title )
	{
		super( owner );
	}

	/** Zoom factor that gives a cell of size pixels from the original cell size. */
	public static double zoomFactorFromSize( int originalSize, int size )
	{
		return( (double)size / originalSize );
	}
}
