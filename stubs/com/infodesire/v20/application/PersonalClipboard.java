// Stand-in for the host framework (com.infodesire), which can't be had: the user's clipboard, a
// document of type PersonalClipboard in the settings datastore whose Employee is the user's login and
// whose Documents list the documents put on it.
package com.infodesire.v20.application;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

public class PersonalClipboard {

	private final Application application;

	public PersonalClipboard( Application application ) {
		this.application = application;
	}

	/** Puts the document on the user's clipboard, made at the first use, and saves the clipboard. */
	public void addAndSave( Document document ) throws DatastoreException {
		Query query = Query.create( false, "PersonalClipboard" );
		query.add( "Employee", "=", new Value( application.getUserId() ) );
		CollectionDocument found = application.getDatastore( "Settings" ).query( query );
		Document clipboard;
		if( found.getDocumentCount() > 0 ) {
			clipboard = found.getDocument( 0 );
		} else {
			clipboard = application.createDocument( "PersonalClipboard" );
			clipboard.setValue( "Employee", application.getUserId() );
		}
		clipboard.collectionValue( "Documents" ).add( new Value( document.createDocumentLink() ) );
		clipboard.save();
	}
}
