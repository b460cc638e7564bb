// Stand-in for the host framework (com.infodesire), which can't be had: a component of a view that
// shows another view inside it (e.g. the list of a document's lines).
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class ParentComponent extends ViewComponent {

	private final View subView;

	public ParentComponent( String name, View subView ) {
		super( name );
		this.subView = subView;
	}

	public View getSubView() {
		return subView;
	}
}
