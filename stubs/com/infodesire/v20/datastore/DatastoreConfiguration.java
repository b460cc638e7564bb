// Stand-in for the host framework (com.infodesire), which can't be had: the settings of a datastore.
package com.infodesire.v20.datastore;

public class DatastoreConfiguration {

	private String name;
	private String documentActions;

	public String getDocumentActions() {
		return documentActions;
	}

	public String getName() {
		return name;
	}

	/** The package of the listeners of the datastore's documents. */
	public void setDocumentActions( String documentActions ) {
		this.documentActions = documentActions;
	}

	public void setName( String name ) {
		this.name = name;
	}
}
