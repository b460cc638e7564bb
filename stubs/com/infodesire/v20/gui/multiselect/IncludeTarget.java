// Stand-in for the host framework (com.infodesire), which can't be had: what takes the entries picked
// in a multi-select.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

public interface IncludeTarget {

	boolean allowMultipleIncludes();

	String getCaptionsCategory();

	void include( Value item );

	void include( ValueList items );
}
