// Stand-in for the host framework (com.infodesire), which can't be had: a report over documents of
// one template, a line a document: with full every field, else the document's name.
package com.infodesire.v20.report;

import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.base.ShowSums;

public class ReportDefinition {

	private final java.util.Map<String, ReportColumn> columns = new java.util.LinkedHashMap<>();
	private final String name;
	private final String documentType;
	private final boolean full;
	private DocumentTemplate template;
	private boolean hideSpaces;
	private ShowSums showSubTotals;
	private ShowSums showTotals;
	private String title;

	public ReportDefinition( String name, String documentType, boolean full ) {
		this.name = name;
		this.documentType = documentType;
		this.full = full;
	}

	/** Adds the column, found by its name afterwards (used by the report stand-ins). */
	public void addColumn( ReportColumn column ) {
		columns.put( column.getName(), column );
	}

	/** The column of the name; null if none. */
	public ReportColumn get( String name ) {
		return columns.get( name );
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

	public void setHideSpaces( boolean hideSpaces ) {
		this.hideSpaces = hideSpaces;
	}

	public void setShowSubTotals( ShowSums showSubTotals ) {
		this.showSubTotals = showSubTotals;
	}

	public void setShowTotals( ShowSums showTotals ) {
		this.showTotals = showTotals;
	}

	public void setTemplate( DocumentTemplate template ) {
		this.template = template;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}
}
