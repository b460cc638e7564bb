package de.norvovex.modules.productManagement;

import com.infodesire.v20.document.Document;

/** The configuration of the product management module, held in a configuration document. */
public class DocumentBasedProductManagementConfig {

	private final Document document;

	public DocumentBasedProductManagementConfig( Document document ) {
		// The document is held as given. Null is accepted, and getDocument then answers null.
		this.document = document;
	}

	/** The configuration document; null when the installation has none. */
	public Document getDocument() {
		return document;
	}
}
