// Stand-in for the host framework (com.infodesire), which can't be had: a component of a view, named
// after the field it shows.
package com.infodesire.v20.gui;

public class ViewComponent {

	private final String name;
	private java.awt.Color backgroundColor;

	public ViewComponent( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBackgroundColor( java.awt.Color color ) {
		this.backgroundColor = color;
	}
}
