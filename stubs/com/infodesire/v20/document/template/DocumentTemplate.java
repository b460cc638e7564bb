// Stand-in for the host framework (com.infodesire), which can't be had: a document template, known by
// the name of its datastore and its own name.
package com.infodesire.v20.document.template;

public class DocumentTemplate {

	private final String datastoreName;
	private final String name;

	public DocumentTemplate( String datastoreName, String name ) {
		this.datastoreName = datastoreName;
		this.name = name;
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	/** Whether the template defines the field; the stand-in's templates define none. */
	public boolean hasValue( String field ) {
		return false;
	}

	public String getName() {
		return name;
	}
}
