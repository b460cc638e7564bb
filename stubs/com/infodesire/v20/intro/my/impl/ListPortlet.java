// Stand-in for the host framework (com.infodesire), which can't be had: a start page portlet that
// shows a list of documents. Its document holds the list in the value "List"; the host fills it
// from getListData() when the portlet is shown.
package com.infodesire.v20.intro.my.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.portal.PortalView;
import com.infodesire.v20.gui.portal.PortletConfig;

public abstract class ListPortlet {

	protected final Application application;
	private final Document document;

	public ListPortlet( Application application, PortalView portalView, PortletConfig portletConfig ) {
		this.application = application;
		this.document = new Document( application, "Portlet" );
	}

	public Document getDocument() {
		return document;
	}

	public abstract String getExtraConfig();

	protected abstract ValueList getListData();

	public abstract String getTitle();

	/** Shows the portlet to its application's user: its list is read anew. */
	public void refresh() {
		application.handle( () -> document.setValue( "List", new Value( getListData() ) ) );
	}
}
