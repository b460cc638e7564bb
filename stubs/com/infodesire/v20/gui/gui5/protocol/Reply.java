// Stand-in for the host framework (com.infodesire), which can't be had: what the web front end is sent
// for the request being handled: values, views closed, drop-downs to read anew, toolbars built anew.
package com.infodesire.v20.gui.gui5.protocol;

import com.infodesire.v20.gui.gui5.Gui5Ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {

	private final Values values = new Values();
	private final List<Gui5Ref> closed = new ArrayList<>();
	private final List<String> dropdowns = new ArrayList<>();
	private final Map<Gui5Ref, Toolbar> toolbars = new LinkedHashMap<>();

	/** Tells the front end that the view of the reference is closed. */
	public void close( Gui5Ref ref ) {
		closed.add( ref );
	}

	/** Tells the front end to read the choices of the view's field anew. */
	public void dropdownChanged( Gui5Ref ref, String field ) {
		dropdowns.add( ref + "/" + field );
	}

	public Values getValues() {
		return values;
	}

	/** Sends the front end the view's toolbar, built anew, in place of the one it shows. */
	public void updateToolbar( Gui5Ref ref, Toolbar toolbar ) {
		toolbars.put( ref, toolbar );
	}
}
