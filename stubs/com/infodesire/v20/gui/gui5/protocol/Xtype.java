// Stand-in for the host framework (com.infodesire), which can't be had: the kind of input a field of
// a toolbar or menu shows in the web front end.
package com.infodesire.v20.gui.gui5.protocol;

public enum Xtype {

	/** A check box, for a truth value. */
	BOOLEAN,
	/** A text or a choice of texts. */
	STRING
}
