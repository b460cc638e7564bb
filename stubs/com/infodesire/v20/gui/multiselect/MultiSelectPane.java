// Stand-in for the host framework (com.infodesire), which can't be had: the pane of the older front end
// showing lists to pick documents from, in a collection field with its properties.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.Document;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectPane implements ApplicationComponent {

	private final List<MultiSelect> selections = new ArrayList<>();
	private final Document collectionField;

	public MultiSelectPane( Application application ) {
		collectionField = new Document( application, "MultiSelectPane" );
	}

	public void addSelection( MultiSelect selection ) {
		selections.add( selection );
	}

	public void clearAllSelections() {
		selections.clear();
	}

	/** The field the lists are shown in; its properties say how. */
	public Document getCollectionField() {
		return collectionField;
	}

	/** Fills the lists anew. */
	public void reload() {
		selections.forEach( MultiSelect::reload );
	}
}
