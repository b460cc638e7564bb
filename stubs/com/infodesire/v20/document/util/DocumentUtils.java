// Stand-in for the host framework (com.infodesire), which can't be had: helpers for documents.
package com.infodesire.v20.document.util;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import java.util.Map;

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

	/**
	 * Whether the item may be added to the collection of the document's field at the index: not
	 * when the collection holds it already, unless duplicates are allowed.
	 */
	public static CollectionReturnCode checkAdd( ValueList collection, Document document, int index, Value item,
			boolean allowDuplicates, Map<String, Value> properties ) {
		if( !allowDuplicates && collection.contains( item ) ) {
			return CollectionReturnCode.DUPLICATE;
		}
		return CollectionReturnCode.OK;
	}
}
