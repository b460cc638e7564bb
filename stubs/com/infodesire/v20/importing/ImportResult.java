// Stand-in for the host framework (com.infodesire), which can't be had: one imported record, the
// document made of it.
package com.infodesire.v20.importing;

import com.infodesire.v20.document.Document;

public class ImportResult {

	private final Document document;

	public ImportResult( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
