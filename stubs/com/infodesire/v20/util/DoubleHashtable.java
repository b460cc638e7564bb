// Stand-in for the host framework (com.infodesire), which can't be had: a table of values under two
// keys.
package com.infodesire.v20.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleHashtable {

	private final Map<List<Object>, Object> values = new HashMap<>();

	/** The value under both keys; null when there is none. */
	public Object get( Object key1, Object key2 ) {
		return values.get( java.util.Arrays.asList( key1, key2 ) );
	}

	public void put( Object key1, Object key2, Object value ) {
		values.put( java.util.Arrays.asList( key1, key2 ), value );
	}
}
