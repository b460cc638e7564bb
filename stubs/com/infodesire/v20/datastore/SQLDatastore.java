// Stand-in for the host framework (com.infodesire), which can't be had: the SQL datastore, the kind
// the application's default datastore is. The in-memory stand-in holds whole documents, so every
// column is loaded with the query already.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;

public class SQLDatastore extends Datastore {

	public SQLDatastore( String name, Application application ) {
		super( name, application );
	}

	/**
	 * Changes the column of the template's field from a timestamp to the SQL type; of "DATE" the
	 * stored values keep their day only.
	 */
	public void fixTimestamp( DocumentTemplate template, String field, String type ) throws DatastoreException {
		for( Document document : perform( Query.create( false, template.getName() ) ) ) {
			if( "DATE".equals( type ) && !document.getValue( field ).isNull() ) {
				document.setValue( field, new Value( document.dateTimeValue( field ), Value.DATE ) );
				store( document );
			}
		}
	}

	/** Loads the query's documents ahead into the host's cache; the in-memory stand-in needs no cache. */
	public static void loadAll( Query query ) {
	}

	/** Asks for the column to be loaded with the query's documents; they are whole here. */
	public static void earlyLoad( Query query, String field ) {
	}
}
