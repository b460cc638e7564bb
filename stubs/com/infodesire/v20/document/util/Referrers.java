// Stand-in for the host framework (com.infodesire), which can't be had: finds the documents that
// link to a document.
package com.infodesire.v20.document.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

public class Referrers {

	/** The stored documents of the template that hold a link to the document, in a field or a list. */
	public static CollectionDocument findAllReferrers( Document document, String type ) {
		Application application = document.getApplication();
		DocumentLink link = document.createDocumentLink();
		CollectionDocument referrers = new CollectionDocument( application );
		for( Document candidate : application.performQuery( Query.create( false, type ) ) ) {
			for( String name : candidate.names() ) {
				if( links( candidate.getValue( name ), link ) ) {
					referrers.addDocument( candidate );
					break;
				}
			}
		}
		return referrers;
	}

	private static boolean links( Value value, DocumentLink link ) {
		if( value.getType() == Value.COLLECTION ) {
			for( Value element : value.collectionValue() ) {
				if( link.equals( element.documentLinkValue() ) ) {
					return true;
				}
			}
			return false;
		}
		return link.equals( value.documentLinkValue() );
	}
}
