// Stand-in for the host framework (com.infodesire), which can't be had: a component of a view holding
// a pane of page content (texts, images, action tags) that the caller writes into it.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.html.Pane;

public class ContainerComponent extends ViewComponent {

	private final Pane pane;

	public ContainerComponent( String name, Pane pane ) {
		super( name );
		this.pane = pane;
	}

	/** The pane the container shows. */
	public Object getData() {
		return pane;
	}
}
