// Stand-in for the host framework (com.infodesire), which can't be had: the SQL datastore. The
// in-memory stand-in holds whole documents, so every column is loaded with the query already.
package com.infodesire.v20.datastore;

public final class SQLDatastore {

	private SQLDatastore() {
	}

	/** Loads the query's documents ahead into the host's cache; the in-memory stand-in needs no cache. */
	public static void loadAll( Query query ) {
	}

	/** Asks for the column to be loaded with the query's documents; they are whole here. */
	public static void earlyLoad( Query query, String field ) {
	}
}
