// Stand-in for the host framework (com.infodesire), which can't be had: helpers for documents.
package com.infodesire.v20.document.util;

import com.infodesire.v20.document.Document;

public final class DocumentUtils {

	private DocumentUtils() {
	}

	/**
	 * Records the field's new value in the event log: an "Event" (Document, Field, Value, Time) in the
	 * "EventLog" datastore.
	 */
	public static void addFieldChangeToEventLog( Document document, String field ) {
		Document event = new Document( document.getApplication(), "Event" );
		event.setValue( "Document", document.createDocumentLink() );
		event.setValue( "Field", field );
		event.setValue( "Value", document.getValue( field ).toString() );
		event.setValue( "Time", document.getApplication().now() );
		document.getApplication().getDatastore( "EventLog" ).store( event );
	}
}
