// Stand-in for the host framework (com.infodesire), which can't be had: the built-in reports over
// any template, the full one with every field and the minimal one with the documents' names.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;

public enum DefaultReport {

	FULL( "Full report" ), MINIMAL( "Minimal report" );

	private final String caption;

	DefaultReport( String caption ) {
		this.caption = caption;
	}

	/** The report's name as the user sees it; translated when asked to. */
	public String getCaption( Application application, boolean translate ) {
		return translate ? application.getCaption( "Report", caption ) : caption;
	}
}
