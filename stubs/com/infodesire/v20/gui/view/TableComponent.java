// Stand-in for the host framework (com.infodesire), which can't be had: a table of a view that lays
// out the components added into it.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class TableComponent extends ViewComponent {

	private int componentPadding;
	private int componentSpacing;
	private View.Region region;

	public TableComponent( String name ) {
		super( name );
	}

	/** The space inside each cell around its component, in pixels. */
	public void setComponentPadding( int componentPadding ) {
		this.componentPadding = componentPadding;
	}

	public void setComponentSpacing( int componentSpacing ) {
		this.componentSpacing = componentSpacing;
	}

	/** The border region of the view the table sits in. */
	public void setRegion( View.Region region ) {
		this.region = region;
	}
}
