// Stand-in for the host framework (com.infodesire), which can't be had: a link to a new, not yet
// stored document in a line of a view's grid; it resolves to that document.
package com.infodesire.v20.gui.gui5.views;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.gui5.Gui5Ref;

public class NewDocumentLink extends DocumentLink {

	private final Document document;

	public NewDocumentLink( String field, int line, Gui5Ref view, Document document ) {
		super( document.getType(), document.getId() );
		this.document = document;
	}

	@Override
	public Document getDocument() {
		return document;
	}
}
