package de.norvovex.modules.productManagement;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.List;

/** Helpers of the product management's tickets. */
public class ProductUtils {

	/**
	 * These fields are never copied from the module head, even when they are empty on the ticket.
	 */
	private static final List<String> OWN_FIELDS = List.of( "Id", "Name", "ModuleHead", "Versions", "Status" );

	private ProductUtils() {
	}

	/**
	 * Fills a new ticket from its module head (ModuleHead): each field the ticket has and leaves
	 * empty takes the module head's value of the same name; the ticket's own fields (Id, Name,
	 * status, versions) are left as they are.
	 */
	public static void initializeTicket( Document ticket ) throws Exception {
		DocumentLink link = ticket.documentLinkValue( "ModuleHead" );
		if( link == null ) {
			return;
		}
		link.setAccessControl( false );
		Document moduleHead = ticket.getApplication().getDocument( link );
		for( String field : ticket.getFieldNames() ) {
			// Only empty ticket fields are filled, and only from set values, so nothing already
			// entered on the ticket is overwritten. Fields the module head lacks are skipped.
			if( !OWN_FIELDS.contains( field ) && ticket.getValue( field ).isNull() && moduleHead.hasValue( field )
					&& !moduleHead.getValue( field ).isNull() ) {
				ticket.setValue( field, moduleHead.getValue( field ) );
			}
		}
	}
}
