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
		return document.has( "MailMessage" ) && !document.getValue( "MailMessage" ).isNull() ? document.stringValue( "MailMessage" ) : null;
	}

	public String getMailSubject() {
		return document.has( "MailSubject" ) && !document.getValue( "MailSubject" ).isNull() ? document.stringValue( "MailSubject" ) : null;
	}

	public String getProfiquery() {
		return document.has( "Profiquery" ) && !document.getValue( "Profiquery" ).isNull() ? document.stringValue( "Profiquery" ) : null;
	}
}
