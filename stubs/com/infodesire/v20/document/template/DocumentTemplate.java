// Stand-in for the host framework (com.infodesire), which can't be had: a document template, known by
// the name of its datastore and its own name. Its fields and properties are those of the template of
// that name a registered factory made (see Templates); a template no factory made has none.
package com.infodesire.v20.document.template;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.HashMap;

public class DocumentTemplate implements Iterable<DocumentField> {

	private final String datastoreName;
	private final String name;

	public DocumentTemplate( String datastoreName, String name ) {
		this.datastoreName = datastoreName;
		this.name = name;
	}

	/** A new document of the template, its listeners not called; the parent (a link or a datastore) is the host's. */
	public Document createQuietly( Application application, Object parent ) {
		return new Document( application, name );
	}

	/** A new document of the template in the datastore, holding the template's fields with their properties. */
	public Document createNew( Application application, com.infodesire.v20.datastore.Datastore datastore ) {
		Document document = new Document( application, name );
		for( DocumentField field : this ) {
			document.addValue( field.getName(), field.getType() );
			field.getProperties().forEach( ( property, value ) -> document.setProperty( field.getName(), property, value ) );
		}
		return document;
	}

	/** A new document of the template, its listeners not called. */
	public Document createQuietly( Application application, DocumentLink parent ) {
		return new Document( application, name );
	}

	/**
	 * A new document of the template in the datastore for the client, holding the template's fields
	 * with their properties (as createNew), its listeners not called.
	 */
	public Document createQuietly( Application application, com.infodesire.v20.datastore.Datastore datastore, String clientId ) {
		return createNew( application, datastore );
	}

	/** The rights a new document of the template gets: none given by a template no document describes. */
	public com.infodesire.v20.access.model.CreateAccessRights getCreateAccessRights() {
		return null;
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	/** The field at the index; one the template does not describe (no template, index -1) has no properties. */
	public DocumentField getField( int index ) {
		DocumentTemplate made = Templates.getTemplate( name );
		return made == null || index < 0 ? new DocumentField( "", Value.STRING, new HashMap<>() ) : made.getField( index );
	}

	/** The index of the field of the name; -1 when the template does not describe it. */
	public int getIndex( String field ) {
		for( int i = 0; i < size(); i++ ) {
			if( getField( i ).getName().equals( field ) ) {
				return i;
			}
		}
		return -1;
	}

	/** The indexes of the key fields (field property "Key"), in order. */
	public java.util.List<Integer> getKeyIndexes() {
		java.util.List<Integer> keys = new java.util.ArrayList<>();
		for( int i = 0; i < size(); i++ ) {
			Value key = getField( i ).getProperty( "Key" );
			if( key != null && key.booleanValue() ) {
				keys.add( i );
			}
		}
		return keys;
	}

	/** The field of the name; a field the template does not describe has no properties. */
	public DocumentField getField( String field ) {
		for( int i = 0; i < size(); i++ ) {
			if( getField( i ).getName().equals( field ) ) {
				return getField( i );
			}
		}
		return new DocumentField( field, Value.STRING, new HashMap<>() );
	}

	/** Whether the template describes the field, as hasValue. */
	public boolean has( String field ) {
		return hasValue( field );
	}

	/** Whether the template defines the field. */
	public boolean hasValue( String field ) {
		for( int i = 0; i < size(); i++ ) {
			if( getField( i ).getName().equals( field ) ) {
				return true;
			}
		}
		return false;
	}

	public String getName() {
		return name;
	}

	/** The name of the field at the index. */
	public String getName( int index ) {
		return getField( index ).getName();
	}

	/** The template's property, null when it has none. */
	public Value getProperty( String property ) {
		DocumentTemplate made = Templates.getTemplate( name );
		return made == null ? null : made.getProperty( property );
	}

	public String getType() {
		return name;
	}

	/** The value type code of the field of the name. */
	public byte getType( String field ) {
		return getField( field ).getType();
	}

	/** The fields in order. */
	@Override
	public java.util.Iterator<DocumentField> iterator() {
		java.util.List<DocumentField> fields = new java.util.ArrayList<>();
		for( int i = 0; i < size(); i++ ) {
			fields.add( getField( i ) );
		}
		return fields.iterator();
	}

	/** The number of fields. */
	public int size() {
		DocumentTemplate made = Templates.getTemplate( name );
		return made == null ? 0 : made.size();
	}
}
