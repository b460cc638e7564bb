// Stand-in for the host framework (com.infodesire), which can't be had: named values read from and
// written to a document of the datastore; the record holds the fields the document holds.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocumentNamedDataSupport implements NamedDataSupport {

	private final Document document;

	public DocumentNamedDataSupport( AbstractEntityRealm realm, Document document ) {
		this.document = document;
	}

	public boolean booleanValue( String name ) {
		return document.booleanValue( name );
	}

	/** Copies of the values of the collection field; empty when it holds none. */
	public Collection collectionValue( String name ) {
		List<Value> items = new ArrayList<>();
		for( Value value : document.collectionValue( name ) ) {
			items.add( new Value( value ) );
		}
		return items;
	}

	public double doubleValue( String name ) {
		return document.doubleValue( name );
	}

	public boolean getNull( String name ) {
		return !document.has( name ) || document.getValue( name ).isNull();
	}

	public boolean has( String name ) {
		return document.names().contains( name );
	}

	public int intValue( String name ) {
		return document.intValue( name );
	}

	public void setNull( String name ) {
		document.setValue( name, new Value( document.getValue( name ).getType() ) );
	}

	public void setValue( String name, Object value ) {
		document.setValue( name, toValue( value ) );
	}

	public String stringValue( String name ) {
		return getNull( name ) ? null : document.stringValue( name );
	}

	/** Saves the document to the datastore of the realm's application. */
	public void store() throws DatastoreException {
		document.save();
	}

	private static Value toValue( Object value ) {
		if( value == null ) {
			return new Value();
		}
		if( value instanceof Value ) {
			return new Value( (Value) value );
		}
		if( value instanceof Boolean ) {
			return new Value( (Boolean) value );
		}
		if( value instanceof Integer ) {
			return new Value( (Integer) value );
		}
		if( value instanceof Number ) {
			return new Value( ( (Number) value ).doubleValue() );
		}
		if( value instanceof DocumentLink ) {
			return new Value( (DocumentLink) value );
		}
		if( value instanceof Collection ) {
			ValueList list = new ValueList();
			for( Object item : (Collection<?>) value ) {
				list.add( toValue( item ) );
			}
			return new Value( list );
		}
		return new Value( value.toString() );
	}
}
