// Stand-in for the host framework (com.infodesire), which can't be had: a set that takes no null.
package com.infodesire.v20.util.collections;

import java.util.Set;

public interface StrictSet<E> extends Set<E> {
}
