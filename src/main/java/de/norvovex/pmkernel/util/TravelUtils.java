package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * Utilities for travels and their travel headers.
 */
public class TravelUtils {

	/**
	 * Gives the travel header of the travel the check state, stored in its TravelChecked field.
	 * A travel without header changes nothing.
	 */
	public static void setHeaderStatus( Application application, Document travel, String status )
			throws DatastoreException, AccessException {
		DocumentLink headerLink = travel.documentLinkValue( "TravelHeader" );
		if( headerLink != null ) {
			Document header = application.getDocument( headerLink );
			header.setValue( "TravelChecked", new Value( status ) );
			header.save();
		}
	}
}
