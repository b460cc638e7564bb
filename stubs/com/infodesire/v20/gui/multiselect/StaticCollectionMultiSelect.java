// Stand-in for the host framework (com.infodesire), which can't be had: the choice of a multi-select,
// a fixed list of entries under a caption.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;

public class StaticCollectionMultiSelect {

	private final LocalizedString caption;
	private final ValueList items;

	public StaticCollectionMultiSelect( LocalizedString caption, ValueList items, Application application ) {
		this.caption = caption;
		this.items = items;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	public ValueList getItems() {
		return items;
	}
}
