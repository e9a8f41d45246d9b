/*
 * Loads a skin from a folder: skin.properties supplies the name, base cell size and one hex colour
 * per player, and PNG files supply the cell, dice and pawn images. The loaded images stay in
 * originals. resizeAllImages builds the images that callers read from them, scaled to a zoom
 * factor, and the constructor runs it once at factor 1.0 so the getters work straight away.
 */
package barricade.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import tools.gui.MyImageColorChanger;

/******************************************************************************
 * 
 * A skin: cell images, pawn images per player, dice images and player colours.
 * 
 ******************************************************************************/

public class Skin
{
	/**
	 * Each name maps to "<name>.png" in the skin folder and is also the key used by getImage and
	 * getDiceImage.
	 */
	private static final String[] IMAGES = { "field", "protected", "goal", "house", "barricade", "highlight", "preview",
			"dice1", "dice2", "dice3", "dice4", "dice5", "dice6" };

	/**
	 * Identifies the skin; SkinFactory uses it as the cache key.
	 */
	private long checksum;
	private String name;
	/**
	 * Cell size in pixels from skin.properties, before any zoom.
	 */
	private int originalCellSize;
	/**
	 * Cell size after the last resizeAllImages call.
	 */
	private int cellSize;
	/**
	 * One colour per player; its length is what getPlayerNumber reports.
	 */
	private Color[] colors = new Color[ Board.MAX_PLAYERS ];
	/**
	 * Images as read from disk, plus one recoloured pawn per player; resizing always starts from
	 * these, so zooming repeatedly does not add blur.
	 */
	private Map<String, Image> originals = new HashMap<String, Image>();
	/**
	 * Images at the current zoom, rebuilt from originals on every resize.
	 */
	private Map<String, Image> images = new HashMap<String, Image>();

	/**************************************************************************
	 * Read skin.properties and the images of a skin folder.
	 **************************************************************************/

	public Skin( long checksum, String folderPath )
	{
		this.checksum = checksum;
		// try-with-resources closes the properties stream whether loading succeeds or fails.
		try ( InputStream in = new FileInputStream( new File( folderPath, "skin.properties" ) ) )
		{
			Properties props = new Properties();
			props.load( in );
			name = props.getProperty( "name" );
			// A missing cellSize makes trim throw and a non-number makes parseInt throw; both are
			// caught below.
			originalCellSize = Integer.parseInt( props.getProperty( "cellSize" ).trim() );
			// Every listed image is read; a missing file raises an IOException that ends the whole
			// load.
			for ( String image : IMAGES )
				originals.put( image, ImageIO.read( new File( folderPath, image + ".png" ) ) );
			// one pawn per player, white recoloured
			Image pawn = ImageIO.read( new File( folderPath, "pawn.png" ) );
			// Each player needs a "color<p>" property, from color0 up to MAX_PLAYERS - 1.
			for ( int p = 0; p < colors.length; p++ )
			{
				// The value is read as base-16 RGB, so "FF0000" gives red.
				colors[ p ] = new Color( Integer.parseInt( props.getProperty( "color" + p ).trim(), 16 ) );
				// Each player's pawn is stored under the key "pawn<p>", which getPawnImage reads.
				originals.put( "pawn" + p, MyImageColorChanger.changeColor( pawn, Color.WHITE, colors[ p ] ) );
			}
		}
		catch ( IOException | RuntimeException e )
		{
			// I/O failures, missing properties and bad numbers all surface as one
			// IllegalArgumentException that names the folder and keeps the cause.
			throw( new IllegalArgumentException( "Could not load skin " + folderPath, e ) );
		}
		// Fills images and cellSize at the original size, so getters never see an empty map after
		// construction.
		resizeAllImages( 1.0 );
	}

	public long getChecksum() { return( checksum ); }
	public String getName() { return( name ); }
	public int getPlayerNumber() { return( colors.length ); }
	public Color getPlayerColor( int player ) { return( colors[ player ] ); }
	public int getOriginalXCellSize() { return( originalCellSize ); }
	/** Current (zoomed) cell size in pixels. */
	public int getCellSize() { return( cellSize ); }

	/**************************************************************************
	 * Rescale every image but the preview to zoomFactor times its size.
	 **************************************************************************/

	public void resizeAllImages( double zoomFactor )
	{
		// Example: a cell size of 40 at zoom 1.25 gives 50.
		cellSize = (int) Math.round( originalCellSize * zoomFactor );
		for ( Map.Entry<String, Image> entry : originals.entrySet() )
		{
			// ImageIcon waits until the image has loaded, so the width and height below are real
			// sizes rather than -1.
			Image image = new ImageIcon( entry.getValue() ).getImage();
			// The preview is stored at its original size whatever the zoom.
			if ( !entry.getKey().equals( "preview" ) )
			{
				// The minimum of 1 stops a tiny image at a small zoom from reaching 0 pixels,
				// which BufferedImage rejects; for example, 3 px at 0.1 would round to 0.
				int w = Math.max( 1, (int) Math.round( image.getWidth( null ) * zoomFactor ) );
				int h = Math.max( 1, (int) Math.round( image.getHeight( null ) * zoomFactor ) );
				BufferedImage scaled = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
				Graphics2D g = scaled.createGraphics();
				g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
				// Bilinear interpolation, set just above, smooths the stretched pixels.
				g.drawImage( image, 0, 0, w, h, null );
				g.dispose();
				image = scaled;
			}
			// The entry is replaced in place, so after the first resize the keys in images match
			// those in originals.
			images.put( entry.getKey(), image );
		}
	}

	/** Image by name: field, protected, goal, house, barricade, highlight, preview. */
	public Image getImage( String name ) { return( images.get( name ) ); }
	/** The pawn image in player p's colour. */
	public Image getPawnImage( int player ) { return( images.get( "pawn" + player ) ); }
	/** Die face 1..6. */
	public Image getDiceImage( int value ) { return( images.get( "dice" + value ) ); }
}
