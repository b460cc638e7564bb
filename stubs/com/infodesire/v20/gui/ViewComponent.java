// Stand-in for the host framework (com.infodesire), which can't be had: a component of a view, named
// after the field it shows.
package com.infodesire.v20.gui;

import com.infodesire.v20.document.Value;

public class ViewComponent {

	private final String name;
	private java.awt.Color backgroundColor;
	private java.awt.Color foregroundColor;
	private boolean listMode;
	private boolean opaque = true;
	private String toolTip;
	private boolean visible = true;
	private String width;

	public ViewComponent( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBackgroundColor( java.awt.Color color ) {
		this.backgroundColor = color;
	}

	/** The background colour as a number 0xrrggbb. */
	public void setBackgroundColor( int rgb ) {
		setBackgroundColor( new java.awt.Color( rgb ) );
	}

	/** The background colour the value names ("#rrggbb" or "r,g,b"). */
	public void setBackgroundColor( Value color ) {
		setBackgroundColor( color == null ? null : color.colorValue() );
	}

	/** The text colour the value names ("#rrggbb" or "r,g,b"). */
	public void setForegroundColor( Value color ) {
		this.foregroundColor = color == null ? null : color.colorValue();
	}

	/** The text colour. */
	public void setForegroundColor( java.awt.Color color ) {
		this.foregroundColor = color;
	}

	/** The text colour as a number 0xrrggbb. */
	public void setForegroundColor( int rgb ) {
		this.foregroundColor = new java.awt.Color( rgb );
	}

	/** Whether a field shows its choices as a list instead of a drop-down. */
	public void setListMode( boolean listMode ) {
		this.listMode = listMode;
	}

	/** Whether the component paints its background. */
	public void setOpaque( boolean opaque ) {
		this.opaque = opaque;
	}

	/** The text shown when the mouse rests on the component. */
	public void setToolTip( String toolTip ) {
		this.toolTip = toolTip;
	}

	/** Whether the component is shown. */
	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	/** The width, in the host's layout units ("100%", "30%", pixels). */
	public void setWidth( String width ) {
		this.width = width;
	}
}
