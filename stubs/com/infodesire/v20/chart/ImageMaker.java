// Stand-in for the host framework (com.infodesire), which can't be had: draws an image of a chart
// and saves it as a PNG file.
package com.infodesire.v20.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageMaker {

	private BufferedImage image;
	private Graphics2D graphics;
	private String filename;

	/** Starts a white image of the size, to be saved to the file. */
	public void createImage( int width, int height, String filename ) {
		this.filename = filename;
		image = new BufferedImage( Math.max( 1, width ), Math.max( 1, height ), BufferedImage.TYPE_INT_RGB );
		graphics = image.createGraphics();
		graphics.setColor( Color.white );
		graphics.fillRect( 0, 0, image.getWidth(), image.getHeight() );
	}

	public void drawRect( int x, int y, int width, int height ) {
		graphics.drawRect( x, y, width, height );
	}

	public void drawString( String text, int x, int y ) {
		graphics.drawString( text, x, y );
	}

	public void fillRect( int x, int y, int width, int height ) {
		graphics.fillRect( x, y, width, height );
	}

	/** Writes the image to its file as PNG. */
	public void save() throws IOException {
		File file = new File( filename );
		if( file.getParentFile() != null ) {
			file.getParentFile().mkdirs();
		}
		ImageIO.write( image, "png", file );
	}

	public void setColor( Color color ) {
		graphics.setColor( color );
	}

	public void setFont( Font font ) {
		graphics.setFont( font );
	}
}
