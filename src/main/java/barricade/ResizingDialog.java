/*
 * Modal dialog for choosing the cell size in pixels, from 10 to 200. OK closes it and converts the
 * size to a zoom factor relative to the skin's original cell size. That factor then resizes the
 * skin images and the board, and is saved to the property file.
 */
package barricade;

import barricade.init.Initializer;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/******************************************************************************
 * 
 * Board resizing dialog (Options > Graphics).
 * 
 ******************************************************************************/

public class ResizingDialog extends JDialog
{
	public ResizingDialog( Frame owner, String title )
	{
		super( owner, title, true );
		int original = Barricade.currentSkin.getOriginalXCellSize();
		// The current size is clamped into 10 to 200, because SpinnerNumberModel rejects an
		// initial value outside its bounds.
		JSpinner size = new JSpinner( new SpinnerNumberModel( Math.max( 10, Math.min( 200, Barricade.currentSkin.getCellSize() ) ), 10, 200, 1 ) );
		JPanel panel = new JPanel();
		panel.add( new JLabel( MessageFormat.format( Barricade.messages.getString("resizing_dialog_cell_size"), original ) ) );
		panel.add( size );
		VersionDialog.layOut( this, panel, null, VersionDialog.button( "ok", e ->
		{
			dispose();
			resize( zoomFactorFromSize( original, (Integer)size.getValue() ) );
		} ), VersionDialog.button( "cancel", e -> dispose() ) );
	}

	/** Zoom factor that gives a cell of size pixels from the original cell size. */
	public static double zoomFactorFromSize( int originalSize, int size )
	{
		// For example, an original size of 40 and a chosen size of 60 give 1.5.
		return( (double)size / originalSize );
	}

	/**************************************************************************
	 * Resize the skin and the board, and keep the zoom factor.
	 **************************************************************************/

	private static void resize( double zoomFactor )
	{
		Barricade.logger.finest("Resizing with zoom factor " + zoomFactor);
		// The factor is stored before the property file is updated, so the new value is what gets
		// saved.
		Barricade.zoomFactorOption = zoomFactor;
		Barricade.currentSkin.resizeAllImages( zoomFactor );
		Barricade.menuBar.reloadBoardForResizing();
		Initializer.updatePropertyFile();
	}
}
