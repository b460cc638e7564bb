// Stand-in for the host framework (com.infodesire), which can't be had: the named values behind an
// entity. has() tells whether the record holds the field at all.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.datastore.DatastoreException;

import java.util.Collection;

public interface NamedDataSupport {

	boolean booleanValue( String name );

	Collection collectionValue( String name );

	double doubleValue( String name );

	boolean getNull( String name );

	boolean has( String name );

	int intValue( String name );

	void setNull( String name );

	/** Sets a text, number, boolean or collection value. */
	void setValue( String name, Object value );

	String stringValue( String name );

	/** Stores the values where they came from. */
	void store() throws DatastoreException;
}
