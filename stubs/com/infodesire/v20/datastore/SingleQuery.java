// Stand-in for the host framework (com.infodesire), which can't be had: a query for the documents of
// one template, evaluated like any Query by the in-memory datastore.
package com.infodesire.v20.datastore;

public class SingleQuery extends Query {

	public SingleQuery( String documentType ) {
		setDocumentType( documentType );
	}
}
