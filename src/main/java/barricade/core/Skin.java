package barricade.core;

import java.awt.Color;
import java.awt.Image;

/******************************************************************************
 * 
 * A skin: cell images, pawn images per player, dice images and player colours.
 * 
 ******************************************************************************/

public class Skin
{
	// TODO skeleton: owned by the core part
	public Skin( long checksum, String folderPath )
	{
	}

	public long getChecksum() { return( 0 ); }
	public String getName() { return( null ); }
	public int getPlayerNumber() { return( 4 ); }
	public Color getPlayerColor( int player ) { return( Color.WHITE ); }
	public int getOriginalXCellSize() { return( 40 ); }
	/** Current (zoomed) cell size in pixels. */
	public int getCellSize() { return( 40 ); }

	/** Rescale every image to zoomFactor times the original cell size. */
	public void resizeAllImages( double zoomFactor )
	{
	}

	/** Image by name: field, protected, goal, house, barricade, highlight, preview. */
	public Image getImage( String name ) { return( null ); }
	/** The pawn image in player p's colour. */
	public Image getPawnImage( int player ) { return( null ); }
	/** Die face 1..6. */
	public Image getDiceImage( int value ) { return( null ); }
}
