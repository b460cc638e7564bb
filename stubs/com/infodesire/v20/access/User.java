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

	/** The user's id, that of its "User" document; null while it has none that is a number. */
	Integer id() {
		try {
			return Integer.valueOf( document.getId() );
		} catch( NumberFormatException ex ) {
			return null;
		}
	}

	/** The mail address of the user's employee ("Email"), null when there is none. */
	public String getEmail() {
		DocumentLink link = employee();
		try {
			return link == null ? null : document.getApplication().getDocument( link ).stringValue( "Email" );
		} catch( com.infodesire.v20.datastore.DatastoreException | AccessException ex ) {
			return null;
		}
	}

	/** The id of the user's "User" document. */
	public String getId() {
		return document.getId();
	}

	public String getLogin() {
		return document.stringValue( "Login" );
	}
}
