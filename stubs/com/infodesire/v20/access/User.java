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

	/** Users are the same when their "User" documents are. */
	@Override
	public boolean equals( Object other ) {
		return other instanceof User && java.util.Objects.equals( getId(), ( (User) other ).getId() );
	}

	/** The user's "User" document, where the stand-in keeps its password. */
	public Document getDocument() {
		return document;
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

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode( getId() );
	}

	/** When the password was changed last ("PasswordChanged"); none (null) makes the user change it at the next login. */
	public void setPasswordChanged( java.util.Date changed ) {
		document.setValue( "PasswordChanged", changed == null ? new com.infodesire.v20.document.Value() : new com.infodesire.v20.document.Value( new com.infodesire.v20.util.DateTime( changed ) ) );
		document.saveQuietly();
	}
}
