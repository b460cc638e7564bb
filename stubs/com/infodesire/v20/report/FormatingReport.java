// Stand-in for the host framework (com.infodesire), which can't be had: a report written in a file
// format, named by the file prefix.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.parser.report.ParseException;

public class FormatingReport extends Report {

	private String title;

	/** The file formats. */
	public enum Format {
		CSV, TEXT
	}

	/** The documents' report in the format; the other arguments (layout, flags) take no part in the stand-in. */
	public FormatingReport( Application application, DocumentList data, ReportDefinition definition, Object layout,
		Format format, String baseURL, boolean option1, boolean option2, OutputFormat output ) throws ParseException {
		super( definition, new CollectionDocument( application, data.getDocuments() ), format == Format.CSV ? CSV : TEXT );
		if( definition == null || definition.getName() == null ) {
			throw new ParseException( "No report definition" );
		}
		title = definition.getTitle();
	}

	/** The title the report is shown under; at first the definition's. */
	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}
}
