// Stand-in for the host framework (com.infodesire), which can't be had: a built-in report on a
// template.
package com.infodesire.v20.report.definition;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.DefaultReport;
import com.infodesire.v20.report.ReportDefinition;

public class StandardReport extends ReportDefinition {

	public StandardReport( Application application, String name, DocumentTemplate template, DefaultReport kind ) {
		super( name, template.getName(), kind == DefaultReport.FULL );
	}

	/** A report of every field. */
	public StandardReport( Application application, String name, DocumentTemplate template ) {
		this( application, name, template, DefaultReport.FULL );
	}
}
