// Stand-in for the host framework (com.infodesire), which can't be had: the place of a component in a
// view's grid, its width and height in cells and its column and row.
package com.infodesire.v20.gui;

public class Geometry {

	private final int width;
	private final int height;
	private final int x;
	private final int y;

	/** One cell at the first column of the first row. */
	public Geometry() {
		this( 1, 1, 0, 0 );
	}

	public Geometry( int width, int height, int x, int y ) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	/** The height in cells. */
	public int getH() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** The same size, moved by the columns to the right and the rows down (left and up when negative). */
	public Geometry move( int columns, int rows ) {
		return new Geometry( width, height, x + columns, y + rows );
	}

	/** The same size, at the first column of the next row. */
	public Geometry newLine() {
		return new Geometry( width, height, 0, y + height );
	}

	/** The same size, one column further right. */
	public Geometry next() {
		return new Geometry( width, height, x + 1, y );
	}

	/** The same size, one column further left. */
	public Geometry prev() {
		return new Geometry( width, height, x - 1, y );
	}

	/** The same place, the width and the height times the factors. */
	public Geometry scale( int widthFactor, int heightFactor ) {
		return new Geometry( width * widthFactor, height * heightFactor, x, y );
	}
}
