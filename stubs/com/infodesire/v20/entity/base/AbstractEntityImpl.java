// Stand-in for the host framework (com.infodesire), which can't be had: an entity backed by named
// data. An entity made of a master and a child reads the child's values over the master's and
// writes to the child only, so the master stays as it is.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;

import java.util.Collection;

public abstract class AbstractEntityImpl implements Entity {

	protected final NamedDataSupport data;
	private final EntityRealm realm;
	private final EntityType type;
	private final String namingProperty;

	protected AbstractEntityImpl( EntityRealm realm, EntityType type, NamedDataSupport data, String namingProperty ) {
		this.realm = realm;
		this.type = type;
		this.data = data;
		this.namingProperty = namingProperty;
	}

	protected AbstractEntityImpl( AbstractEntityImpl master, AbstractEntityImpl child ) {
		this( master.realm, master.type, new Layered( master.data, child.data ), master.namingProperty );
	}

	public DocumentValidity checkValid() {
		return null;
	}

	public String getCaption( boolean includeType ) {
		String name = data.has( namingProperty ) ? data.stringValue( namingProperty ) : null;
		return includeType ? type + " " + name : name;
	}

	public NamedDataSupport getData() {
		return data;
	}

	public EntityType getEntityType() {
		return type;
	}

	public boolean getReadAllowed() {
		return true;
	}

	public EntityRealm getRealm() {
		return realm;
	}

	public boolean getRemoveAllowed() {
		return false;
	}

	public boolean getUpdateAllowed() {
		return true;
	}

	/** Whether the entity's data holds the field. */
	public boolean has( String field ) {
		return data.has( field );
	}

	public void reload() {
	}

	public void remove() throws DatastoreException {
		throw new DatastoreException( "Cannot remove " + getCaption( true ) );
	}

	public void save() throws DatastoreException {
		data.store();
	}

	private static class Layered implements NamedDataSupport {

		private final NamedDataSupport master;
		private final NamedDataSupport child;

		Layered( NamedDataSupport master, NamedDataSupport child ) {
			this.master = master;
			this.child = child;
		}

		private NamedDataSupport from( String name ) {
			return child.has( name ) ? child : master;
		}

		public boolean booleanValue( String name ) {
			return from( name ).booleanValue( name );
		}

		public Collection collectionValue( String name ) {
			return from( name ).collectionValue( name );
		}

		public double doubleValue( String name ) {
			return from( name ).doubleValue( name );
		}

		public boolean getNull( String name ) {
			return from( name ).getNull( name );
		}

		public boolean has( String name ) {
			return child.has( name ) || master.has( name );
		}

		public int intValue( String name ) {
			return from( name ).intValue( name );
		}

		public void setNull( String name ) {
			child.setNull( name );
		}

		public void setValue( String name, Object value ) {
			child.setValue( name, value );
		}

		public String stringValue( String name ) {
			return from( name ).stringValue( name );
		}

		public void store() throws DatastoreException {
			child.store();
		}
	}
}
