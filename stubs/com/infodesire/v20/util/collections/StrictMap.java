// Stand-in for the host framework (com.infodesire), which can't be had: a map that takes no null key.
package com.infodesire.v20.util.collections;

import java.util.Map;

public interface StrictMap<K, V> extends Map<K, V> {
}
