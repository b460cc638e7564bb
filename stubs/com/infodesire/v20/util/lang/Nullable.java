// Stand-in for the host framework (com.infodesire), which can't be had: an object that may stand for
// nothing.
package com.infodesire.v20.util.lang;

public interface Nullable {

	boolean isNull();
}
