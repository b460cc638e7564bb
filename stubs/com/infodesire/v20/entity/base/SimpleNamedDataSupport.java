// Stand-in for the host framework (com.infodesire), which can't be had: named values held in memory.
package com.infodesire.v20.entity.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleNamedDataSupport implements NamedDataSupport {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean booleanValue( String name ) {
		return Boolean.TRUE.equals( values.get( name ) );
	}

	public Collection collectionValue( String name ) {
		Object value = values.get( name );
		return value == null ? null : new ArrayList<Object>( (Collection<?>) value );
	}

	public double doubleValue( String name ) {
		Object value = values.get( name );
		return value instanceof Number ? ( (Number) value ).doubleValue() : 0;
	}

	public boolean getNull( String name ) {
		return values.get( name ) == null;
	}

	public boolean has( String name ) {
		return values.containsKey( name );
	}

	public int intValue( String name ) {
		Object value = values.get( name );
		return value instanceof Number ? ( (Number) value ).intValue() : 0;
	}

	public void setNull( String name ) {
		values.put( name, null );
	}

	public void setValue( String name, Object value ) {
		values.put( name, value instanceof Collection ? new ArrayList<Object>( (Collection<?>) value ) : value );
	}

	public String stringValue( String name ) {
		Object value = values.get( name );
		return value == null ? null : value.toString();
	}

	public void store() {
	}
}
