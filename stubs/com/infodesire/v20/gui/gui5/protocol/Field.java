// Stand-in for the host framework (com.infodesire), which can't be had: a field of the view's document
// shown in a toolbar or menu of the web front end, by its name.
package com.infodesire.v20.gui.gui5.protocol;

public class Field {

	/** The name of the field of the view's document the input shows and sets. */
	public String name;
	/** The text shown beside the input; null for none. */
	public String caption;
	/** The text shown when the pointer rests on the input; null for none. */
	public String tooltip;
	private Xtype xtype;

	/** The kind of input shown. */
	public void setXtype( Xtype xtype ) {
		this.xtype = xtype;
	}
}
