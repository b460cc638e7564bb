// Stand-in for the host framework (com.infodesire), which can't be had: values kept by a name and a key.
package com.infodesire.v20.util;

import java.util.HashMap;
import java.util.Map;

public class MultiCache {

	private final Map<Object, Map<Object, Object>> caches = new HashMap<Object, Map<Object, Object>>();

	/** Forgets all values. */
	public void clear() {
		caches.clear();
	}

	/** The value kept under the name (any object, e.g. a job) for the key, or null. */
	public Object get( Object name, Object key ) {
		Map<Object, Object> cache = caches.get( name );
		return cache == null ? null : cache.get( key );
	}

	public void put( Object name, Object key, Object value ) {
		caches.computeIfAbsent( name, n -> new HashMap<Object, Object>() ).put( key, value );
	}
}
