/*
 * Builds a new image in which pixels of one exact colour are swapped for another. It does this by
 * passing the source image through an RGB filter, and all other pixels are kept.
 */
package tools.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/******************************************************************************
 * 
 * Replaces one colour of an image by another.
 * 
 ******************************************************************************/

public class MyImageColorChanger
{
	public static Image changeColor( Image image, final Color from, final Color to )
	{
		final int fromRgb = from.getRGB();
		final int toRgb = to.getRGB();
		RGBImageFilter filter = new RGBImageFilter()
		{
			public int filterRGB( int x, int y, int rgb )
			{
				// The match is on the full ARGB value, so a pixel that differs only in alpha is
				// left unchanged.
				return( ( rgb == fromRgb )?toRgb:rgb );
			}
		};
		return( Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( image.getSource(), filter ) ) );
	}
}
