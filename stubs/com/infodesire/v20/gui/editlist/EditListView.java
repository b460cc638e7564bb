// Stand-in for the host framework (com.infodesire), which can't be had: a view listing documents
// for editing, one row a document.
package com.infodesire.v20.gui.editlist;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.util.List;

public class EditListView extends View {

	private final List<Document> rows;

	public EditListView( Application application, List<Document> rows ) {
		super( application );
		this.rows = rows;
	}

	public Document getDocument( int row ) {
		return rows.get( row );
	}

	/** Redraws the list, its rows read anew when reload is set; the other flags are the host's. */
	public void redisplaying( boolean reload, boolean flag, boolean other ) {
		redisplay( reload );
	}

	public int size() {
		return rows.size();
	}
}
