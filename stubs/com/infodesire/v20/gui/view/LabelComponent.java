// Stand-in for the host framework (com.infodesire), which can't be had: a label of a view.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.ViewComponent;

public class LabelComponent extends ViewComponent {

	private String caption;

	public LabelComponent( String name ) {
		super( name );
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}
}
