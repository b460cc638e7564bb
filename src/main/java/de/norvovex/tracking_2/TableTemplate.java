package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The definition of one table of the time tracker: its name, whether it is shown, the kinds of
 * entries it holds (types, and optionally only some names) and its attributes (MaxTime,
 * SplitTimes, Priority, ...). Entries in one table may not overlap.
 */
public class TableTemplate {

	private final String name;
	private final boolean visible;
	private final Set<TTType> types = new HashSet<TTType>();
	private final Set<String> names = new HashSet<String>();
	private final Map<String, String> attributes = new HashMap<String, String>();

	/** From a table definition document: Name, Visible, Types and Items (collections) and the attribute fields. */
	public TableTemplate( Document definition ) {
		name = definition.stringValue( "Name" );
		// A missing or null Visible leaves the table visible; only a set false hides it.
		visible = !definition.hasValue( "Visible" ) || definition.getValue( "Visible" ).isNull()
				|| definition.booleanValue( "Visible" );
		ValueList typeList = definition.collectionValue( "Types" );
		for( int i = 0; typeList != null && i < typeList.size(); i++ ) {
			// Unknown type names are dropped without an error.
			TTType type = TTType.forName( typeList.get( i ).stringValue() );
			if( type != null ) {
				types.add( type );
			}
		}
		ValueList items = definition.collectionValue( "Items" );
		for( int i = 0; items != null && i < items.size(); i++ ) {
			names.add( items.get( i ).stringValue() );
		}
		// Every other set field becomes a string attribute, Name and Visible included; the two
		// collections are kept apart.
		for( String field : definition.names() ) {
			Value value = definition.getValue( field );
			if( value != null && !value.isNull() && !field.equals( "Types" ) && !field.equals( "Items" ) ) {
				attributes.put( field, value.stringValue() );
			}
		}
	}

	/** A visible table holding all entries of the types given. */
	public TableTemplate( String name, TTType... types ) {
		this.name = name;
		this.visible = true;
		for( TTType type : types ) {
			this.types.add( type );
		}
	}

	public String getAttribute( String attribute ) {
		return attributes.get( attribute );
	}

	public String getName() {
		return name;
	}

	public Set<TTType> getTypes() {
		return types;
	}

	/**
	 * Whether entries of this type and name go into the table; a table without names takes all
	 * names of its types. The custom markers of entries hidden from the user ("Existence_" or
	 * "Hidden_" and the table's name) go into their table.
	 */
	public boolean holds( TTType type, String itemName ) {
		// Markers go by their suffix alone: "Hidden_Jobs" goes only into the table Jobs, whatever
		// its types and names.
		if( type == TTType.CUSTOM && itemName != null && ( itemName.startsWith( "Existence_" ) || itemName.startsWith( "Hidden_" ) ) ) {
			// The first '_' ends the prefix, so a table name may itself hold '_'.
			return itemName.substring( itemName.indexOf( '_' ) + 1 ).equals( name );
		}
		// An empty name set takes every name of the held types.
		return types.contains( type ) && ( names.isEmpty() || names.contains( itemName ) );
	}

	public boolean isVisible() {
		return visible;
	}
}
