// Stand-in for the host framework (com.infodesire), which can't be had: a cache whose values the
// garbage collector may drop when memory runs short.
package com.infodesire.v20.cache;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemorySensitiveCache<K, V> {

	private final Map<K, SoftReference<V>> values = new ConcurrentHashMap<>();

	/** The value kept under the key; null when none was put or it was dropped. */
	public V get( K key ) {
		SoftReference<V> reference = values.get( key );
		return reference == null ? null : reference.get();
	}

	public void put( K key, V value ) {
		values.put( key, new SoftReference<>( value ) );
	}
}
