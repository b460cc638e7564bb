// Stand-in for the host framework (com.infodesire), which can't be had: the host's value list.
package com.infodesire.v20.document.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;

public class ValueListImpl extends ValueList {

	public ValueListImpl() {
	}

	public ValueListImpl( Application application ) {
	}

	/** A copy of the other list. */
	public ValueListImpl( ValueList other ) {
		super( other );
	}
}
