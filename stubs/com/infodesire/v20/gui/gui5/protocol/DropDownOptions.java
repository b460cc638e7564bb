// Stand-in for the host framework (com.infodesire), which can't be had: the choices a field's drop-down
// offers.
package com.infodesire.v20.gui.gui5.protocol;

import com.infodesire.v20.document.ValueList;

public class DropDownOptions {

	private final ValueList options;

	public DropDownOptions( ValueList options ) {
		this.options = options;
	}

	public ValueList getOptions() {
		return options;
	}
}
