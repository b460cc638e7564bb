package de.norvovex.modules.basisContact;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

/**
 * The view of a new contact copied from a basis contact: the basis's data, linked to it by
 * ContactBasisLink, itself no basis and without copies, to be completed (its customer) and saved.
 */
public class CreateFromBasisContact extends View {

	public CreateFromBasisContact( Application application, Document basisContact ) {
		super( application );
		// The flags taken over from the basis are reset below: the copy is no basis, has no copies
		// and links back to its basis.
		Document copy = new Document( basisContact, false, false );
		copy.setValue( "BasisContact", false );
		copy.setValue( "ContactBasisLink", new DocumentLink( basisContact ) );
		copy.setValue( "AllCopyContacts", new ValueList() );
		setDocument( copy );
	}
}
