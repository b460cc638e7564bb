// Stand-in for the host framework (com.infodesire), which can't be had: a list to pick documents from,
// filled from its source.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.document.CollectionDocument;

public class MultiSelect {

	private final QueryMultiSelect source;
	private boolean showReload;
	private CollectionDocument documents;

	public MultiSelect( QueryMultiSelect source ) {
		this.source = source;
	}

	/** Fills the list anew from its source. */
	public void reload() {
		documents = source.load();
	}

	/** Whether the list offers to be filled anew. */
	public void setShowReload( boolean showReload ) {
		this.showReload = showReload;
	}
}
