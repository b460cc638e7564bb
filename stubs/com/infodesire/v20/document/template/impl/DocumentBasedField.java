// Stand-in for the host framework (com.infodesire), which can't be had: a field of a document, known
// by the document and the field's name.
package com.infodesire.v20.document.template.impl;

import com.infodesire.v20.document.Document;

public class DocumentBasedField {

	private final Document document;
	private final String name;

	public DocumentBasedField( Document document, String name ) {
		this.document = document;
		this.name = name;
	}
}
