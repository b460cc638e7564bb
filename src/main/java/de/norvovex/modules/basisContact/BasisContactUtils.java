package de.norvovex.modules.basisContact;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.Set;

/**
 * Basis contacts: a person's data kept once (the basis contact) and copied into a contact for each
 * customer the person works for (ContactBasisLink points to the basis, AllCopyContacts lists the
 * copies).
 */
public final class BasisContactUtils {

	/** The fields that tie the copies to the basis; they are never copied. */
	static final Set<String> LINK_FIELDS = Set.of( "BasisContact", "ContactBasisLink", "AllCopyContacts" );

	private BasisContactUtils() {
	}

	/** Takes the basis contact's data into the copy, stored when save is set; a copy without basis stays. */
	public static void updateData( Application application, Document copyContact, boolean save )
		throws DatastoreException, AccessException, ApplicationException {
		// A missing field and an empty link both mean a contact without basis; it is left
		// unchanged and not saved.
		if ( !copyContact.has( "ContactBasisLink" ) || copyContact.getValue( "ContactBasisLink" ).isNull() ) {
			return;
		}
		Document basis = copyContact.followLink( "ContactBasisLink", false );
		for ( String name : basis.names() ) {
			if ( !LINK_FIELDS.contains( name ) ) {
				// Every other field of the basis is copied over the copy's own value; fields the
				// basis lacks stay as they are.
				copyContact.setValue( name, new Value( basis.getValue( name ) ) );
			}
		}
		if ( save ) {
			copyContact.save( true );
		}
	}
}
