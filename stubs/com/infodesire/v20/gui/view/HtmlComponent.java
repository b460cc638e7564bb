// Stand-in for the host framework (com.infodesire), which can't be had: a component of a view showing raw HTML.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.ViewComponent;

public class HtmlComponent extends ViewComponent {

	private String rawHTML;

	public HtmlComponent( String name ) {
		super( name );
	}

	public void setRawHTML( String rawHTML ) {
		this.rawHTML = rawHTML;
	}
}
