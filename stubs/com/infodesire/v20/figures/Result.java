// Stand-in for the host framework (com.infodesire), which can't be had: the computed value of a
// figure.
package com.infodesire.v20.figures;

import com.infodesire.v20.document.base.SimpleDatedValue;

public interface Result {

	ResultId getId();

	/** The value with the time it was computed; null for a failed computation. */
	SimpleDatedValue getValue();
}
