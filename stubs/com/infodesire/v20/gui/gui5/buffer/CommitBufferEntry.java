// Stand-in for the host framework (com.infodesire), which can't be had: what the commit buffer holds
// for one view: the view and the names of its fields to be sent to the web front end.
package com.infodesire.v20.gui.gui5.buffer;

import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;

import java.util.LinkedHashSet;
import java.util.Set;

public class CommitBufferEntry {

	private Gui5EnabledView view;
	private final Set<String> updated = new LinkedHashSet<>();

	public CommitBufferEntry( Gui5EnabledView view ) {
		this.view = view;
	}

	/** Puts the view in place of the one held, for a view built anew for the same entity. */
	public void changeView( Gui5EnabledView view ) {
		this.view = view;
	}

	public Gui5EnabledView getView() {
		return view;
	}

	/** Marks the field of the view to be sent to the front end. */
	public void update( String field ) {
		updated.add( field );
	}
}
