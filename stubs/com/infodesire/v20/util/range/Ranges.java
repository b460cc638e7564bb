// Stand-in for the host framework (com.infodesire), which can't be had: several ranges of comparable
// values.
package com.infodesire.v20.util.range;

public interface Ranges<T extends Comparable<T>> extends Iterable<Range<T>> {
}
