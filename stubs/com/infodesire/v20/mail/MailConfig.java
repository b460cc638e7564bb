// Stand-in for the host framework (com.infodesire), which can't be had: the mailer's configuration,
// held in a configuration document.
package com.infodesire.v20.mail;

import com.infodesire.v20.document.Document;

public class MailConfig {

	private final Document document;

	public MailConfig( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
