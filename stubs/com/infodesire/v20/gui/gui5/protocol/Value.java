// Stand-in for the host framework (com.infodesire), which can't be had: a field's value as the web
// front end is sent it.
package com.infodesire.v20.gui.gui5.protocol;

public class Value {

	public String name;
	public String backgroundColor;
	/** Whether the field shows as changed and not saved; null leaves it as shown. */
	public Boolean dirty;
	/** Whether the user may edit the field; null leaves it as shown. */
	public Boolean editable;
}
