// Stand-in for the host framework (com.infodesire), which can't be had: a planned execution, a
// document of template TimedAction whose Option names the plug-in to run.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.document.Document;

public class PlannedAction {

	private final Document document;

	public PlannedAction( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public String getMailMessage() {
		return document.hasValue( "MailMessage" ) ? document.stringValue( "MailMessage" ) : null;
	}

	public String getMailSubject() {
		return document.hasValue( "MailSubject" ) ? document.stringValue( "MailSubject" ) : null;
	}

	public String getProfiquery() {
		return document.hasValue( "Profiquery" ) ? document.stringValue( "Profiquery" ) : null;
	}
}
