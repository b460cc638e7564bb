package de.norvovex.modules.enterTravelsDialog;

import com.infodesire.v20.document.Document;

/**
 * The settings of the travel entry module, kept in a document: the sub-documents used, the initial
 * numbers of lines, the presets of the first travel, the columns shown and whether saving closes
 * the view.
 */
public class DocumentBasedEnterTravelsConfig {

	private final Document document;

	/**
	 * The document is held as given, so changes made to it show through getDocument.
	 */
	public DocumentBasedEnterTravelsConfig( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
