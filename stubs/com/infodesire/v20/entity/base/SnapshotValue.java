// Stand-in for the host framework (com.infodesire), which can't be had: one value kept by a snapshot,
// copied when taken so later changes of the original don't reach it.
package com.infodesire.v20.entity.base;

import java.util.ArrayList;
import java.util.Collection;

public class SnapshotValue {

	private final Object value;

	public SnapshotValue( boolean value ) {
		this.value = value;
	}

	public SnapshotValue( int value ) {
		this.value = value;
	}

	public SnapshotValue( double value ) {
		this.value = value;
	}

	public SnapshotValue( String value ) {
		this.value = value;
	}

	public SnapshotValue( Collection value ) {
		this.value = value == null ? null : new ArrayList<Object>( value );
	}

	public boolean booleanValue() {
		return Boolean.TRUE.equals( value );
	}

	public Collection collectionValue() {
		return value == null ? null : new ArrayList<Object>( (Collection<?>) value );
	}

	public double doubleValue() {
		return value instanceof Number ? ( (Number) value ).doubleValue() : 0;
	}

	public int intValue() {
		return value instanceof Number ? ( (Number) value ).intValue() : 0;
	}

	public boolean isNull() {
		return value == null;
	}

	public String stringValue() {
		return value == null ? null : value.toString();
	}
}
