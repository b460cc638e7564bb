// Stand-in for the host framework (com.infodesire), which can't be had: the host's users, read from
// the "User" documents of the datastore.
package com.infodesire.v20.access;

import com.infodesire.v20.access.authentication.AuthenticationException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

public class DirectoryService {

	private final Application application;

	public DirectoryService( Application application ) {
		this.application = application;
	}

	/** The user of the login when the password matches. */
	public User authenticate( String login, String password ) throws AuthenticationException {
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Login", "=", new Value( login ) ) );
		CollectionDocument users = application.getDefaultDatastore().perform( query );
		if( login == null || password == null || users.getDocumentCount() != 1
			|| !password.equals( users.getDocument( 0 ).stringValue( "Password" ) ) ) {
			throw new AuthenticationException( translator -> translator.getCaption( "Login", "Login or password wrong" ) );
		}
		return new User( users.getDocument( 0 ) );
	}

	/** The user of the employee, or null when the employee has none. */
	public User getUser( String clientId, DocumentLink employee ) {
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee ) ) );
		CollectionDocument users = application.getDefaultDatastore().perform( query );
		return users.getDocumentCount() == 0 ? null : new User( users.getDocument( 0 ) );
	}

	/** The user of the employee document, or null when the employee has none. */
	public User getUser( String clientId, Document employee ) {
		return getUser( clientId, employee.createDocumentLink() );
	}

	/** The user of the employee the link value names, or null when the employee has none. */
	public User getUser( String clientId, Value employee ) {
		return getUser( clientId, employee.documentLinkValue() );
	}

	/**
	 * The user of the employee an entity of the plug-in stands for: one that answers its document
	 * (getDocument()); null when it answers none or the employee has no user.
	 */
	public User getUser( String clientId, Object entity ) {
		try {
			Object document = entity.getClass().getMethod( "getDocument" ).invoke( entity );
			return document instanceof Document ? getUser( clientId, (Document) document ) : null;
		} catch( ReflectiveOperationException ex ) {
			return null;
		}
	}

	/** The employee document of the user, null when the user has none or it can't be loaded. */
	public Document remapUser( User user ) {
		DocumentLink employee = user.employee();
		try {
			return employee == null ? null : application.getDocument( employee );
		} catch( Exception ex ) {
			application.log( ex );
			return null;
		}
	}
}
