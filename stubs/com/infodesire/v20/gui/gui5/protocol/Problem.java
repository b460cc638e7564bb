// Stand-in for the host framework (com.infodesire), which can't be had: a problem found in a field of a
// view (an entry of a tree), sent to the web front end to mark the field.
package com.infodesire.v20.gui.gui5.protocol;

import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.gui.gui5.Gui5Ref;

public class Problem {

	/** The view the problem is shown on. */
	public Gui5Ref ref;
	/** The name of the field the problem is in; null for the view as a whole. */
	public String name;
	/** The text telling the user the problem. */
	public String message;
	public Severity severity;

	@Override
	public String toString() {
		return ref + "/" + name + ": " + message;
	}
}
