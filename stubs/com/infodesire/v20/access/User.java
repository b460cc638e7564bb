// Stand-in for the host framework (com.infodesire), which can't be had: a user of the host, kept as
// a "User" document (Login, Password, Employee).
package com.infodesire.v20.access;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

public class User {

	private final Document document;

	public User( Document document ) {
		this.document = document;
	}

	/** The link to the user's employee, null when there is none. */
	DocumentLink employee() {
		return document.documentLinkValue( "Employee" );
	}

	public String getLogin() {
		return document.stringValue( "Login" );
	}
}
