// Stand-in for the host framework (com.infodesire), which can't be had: a hash map that refuses a
// null key.
package com.infodesire.v20.util.collections;

import java.util.HashMap;

public class StrictHashMap<K, V> extends HashMap<K, V> implements StrictMap<K, V> {

	@Override
	public V put( K key, V value ) {
		if( key == null ) {
			throw new NullPointerException( "null key" );
		}
		return super.put( key, value );
	}
}
