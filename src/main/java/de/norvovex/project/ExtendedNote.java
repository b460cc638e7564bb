package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * The rest of a note too long for its column, kept in a document of its own ("Note") that the
 * noted document links.
 */
public class ExtendedNote {

	/**
	 * Creates or updates the extended note holding the rest of the document's note and links it
	 * in the document's field; the document is saved again when the link is new.
	 */
	public static void createNote( Application application, Document document, DocumentLink existing, String rest,
			String template, String field ) throws DatastoreException, ApplicationException {
		// Stays null when there is no link or the link loads no document; both cases create a new
		// note below.
		Document note = null;
		if( existing != null ) {
			// The existing note is read without access control. A refused access is passed on as
			// an ApplicationException with its message.
			existing.setAccessControl( false );
			try {
				note = application.getDocument( existing );
			} catch( AccessException ex ) {
				throw new ApplicationException( ex.getMessage() );
			}
		}
		if( note == null ) {
			note = application.createDocument( template );
		}
		note.setValue( "Note", new Value( rest ) );
		note.save( true );
		// The noted document is saved again only when the note's link differs from the one it
		// held, which means the note was new. Updating an existing note saves only the note.
		if( !note.createDocumentLink().equals( existing ) ) {
			document.setValue( field, new Value( note.createDocumentLink() ) );
			document.save( true );
		}
	}

	/**
	 * The note as it is stored: for a column that can't hold unicode, each character beyond
	 * Latin-1 becomes its numeric reference ("&#8364;"), so the stored length is known before
	 * the note is split.
	 */
	public static String prepareNote( Application application, String note, boolean escapeUnicode ) {
		// Null, or no escaping asked: the note is returned unchanged.
		if( note == null || !escapeUnicode ) {
			return note;
		}
		StringBuilder prepared = new StringBuilder();
		// Works on code points, not chars, so a character beyond the 16-bit range becomes one
		// reference: U+1F600 gives "&#128512;", not two for its surrogate halves.
		note.codePoints().forEach( c -> {
			if( c > 0xFF ) {
				prepared.append( "&#" ).append( c ).append( ';' );
			} else {
				prepared.appendCodePoint( c );
			}
		} );
		return prepared.toString();
	}
}
