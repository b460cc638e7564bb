package de.norvovex.templates.application;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DeliveryNoteStatus;

/**
 * Backend listener of delivery notes.
 */
public class BackendListener_DeliveryNote extends DefaultActionListener {

	/**
	 * The first other delivery note of the note's project whose span DateBegin..DateEnd overlaps
	 * the note's own, or null. Cancelled notes don't count (a duplicate of a cancelled note keeps
	 * its span), nor do notes without a full span. Access control is off so notes the user cannot
	 * see still count.
	 */
	public static Document checkForDeliveryNoteOverlap( Document document ) throws DatastoreException {
		// Without a project or a full span there is nothing to compare, so no overlap is reported.
		Value begin = document.getValue( "DateBegin" );
		Value end = document.getValue( "DateEnd" );
		if( document.getValue( "Project" ).isNull() || begin.isNull() || end.isNull() ) {
			return null;
		}
		Query query = new Query();
		query.setDocumentType( "DeliveryNote" );
		query.setAccessControl( false );
		query.add( Query.exp( "Project", "=", document.getValue( "Project" ) ) );
		// Two spans overlap exactly when each begins no later than the other ends. The bounds are
		// inclusive, so spans that share only their edge day count as overlapping.
		query.add( Query.exp( "DateBegin", "<=", end ) );
		query.add( Query.exp( "DateEnd", ">=", begin ) );
		CollectionDocument result = document.getApplication().performQuery( query );
		for( int i = 0; i < result.getDocumentCount(); i++ ) {
			Document other = result.getDocument( i );
			Value status = other.getValue( "DeliveryNoteStatus" );
			// The note's own span matches the query, hence the id check. A note with an empty
			// status counts.
			if( !other.getId().equals( document.getId() )
				&& ( status.isNull() || !status.stringValue().equals( DeliveryNoteStatus.CANCELLED.toString() ) ) ) {
				return other;
			}
		}
		return null;
	}
}
