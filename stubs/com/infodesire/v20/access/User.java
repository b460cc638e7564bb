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

	/** The same user: the same "User" document. */
	@Override
	public boolean equals( Object other ) {
		return other instanceof User && java.util.Objects.equals( document.getId(), ( (User) other ).document.getId() );
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode( document.getId() );
	}

	/** The user's id, that of its "User" document; null while it has none that is a number. */
	Integer id() {
		try {
			return Integer.valueOf( document.getId() );
		} catch( NumberFormatException ex ) {
			return null;
		}
	}

	/** The templates the user may create documents of; the stand-in checks no rights, so all it knows. */
	public java.util.Collection<String> getCreatableDocuments( AccessManager accessManager ) {
		return com.infodesire.v20.document.template.Templates.getTemplateNames();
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

	/** Stores the password, changed at the time, in the user's document. */
	public void setPassword( String password, java.util.Date changed ) throws com.infodesire.v20.datastore.DatastoreException {
		document.setValue( "Password", password );
		setPasswordChanged( changed );
	}

	/** When the password was last changed; null has the user change it at the next login. */
	public void setPasswordChanged( java.util.Date changed ) throws com.infodesire.v20.datastore.DatastoreException {
		document.setValue( "PasswordChanged", changed == null ? new com.infodesire.v20.document.Value( com.infodesire.v20.document.Value.DATE )
			: new com.infodesire.v20.document.Value( changed ) );
		document.getApplication().getDefaultDatastore().save( document );
	}

	public String getLogin() {
		return document.stringValue( "Login" );
	}
}
