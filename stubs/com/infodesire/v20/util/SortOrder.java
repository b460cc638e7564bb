// Stand-in for the host framework (com.infodesire), which can't be had: the sort order of a list
// column.
package com.infodesire.v20.util;

public enum SortOrder {
	UNSORTED
}
