// Stand-in for the host framework (com.infodesire), which can't be had: a report over documents of
// one template, a line a document: with full every field, else the document's name.
package com.infodesire.v20.report;

import com.infodesire.v20.document.template.DocumentTemplate;

public class ReportDefinition {

	private final String name;
	private final String documentType;
	private final boolean full;
	private DocumentTemplate template;

	public ReportDefinition( String name, String documentType, boolean full ) {
		this.name = name;
		this.documentType = documentType;
		this.full = full;
	}

	public String getDocumentType() {
		return documentType;
	}

	/** The template of the documents reported on; null when not set. */
	public DocumentTemplate getTemplate() {
		return template;
	}

	public String getName() {
		return name;
	}

	public boolean isFull() {
		return full;
	}

	public void setTemplate( DocumentTemplate template ) {
		this.template = template;
	}
}
