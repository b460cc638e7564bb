// Stand-in for the host framework (com.infodesire), which can't be had: a component holding a view
// inside the view.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class ParentComponent extends ViewComponent {

	private View subView;

	public ParentComponent( String name ) {
		super( name );
	}

	public View getSubView() {
		return subView;
	}

	public void setSubView( View subView ) {
		this.subView = subView;
	}
}
