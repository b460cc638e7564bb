// Stand-in for the host framework (com.infodesire), which can't be had: a report over documents of
// one template, a line a document: with full every field, else the document's name.
package com.infodesire.v20.report;

public class ReportDefinition {

	private final String name;
	private final String documentType;
	private final boolean full;

	public ReportDefinition( String name, String documentType, boolean full ) {
		this.name = name;
		this.documentType = documentType;
		this.full = full;
	}

	public String getDocumentType() {
		return documentType;
	}

	public String getName() {
		return name;
	}

	public boolean isFull() {
		return full;
	}
}
