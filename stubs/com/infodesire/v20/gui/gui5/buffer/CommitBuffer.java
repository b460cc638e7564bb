// Stand-in for the host framework (com.infodesire), which can't be had: the views of the application
// whose fields are to be sent to the web front end when the request ends, by the entity (the
// instance) their reference names; one entry for an entity, whatever view name refers to it.
package com.infodesire.v20.gui.gui5.buffer;

import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommitBuffer {

	private final Map<String, CommitBufferEntry> entries = new LinkedHashMap<>();

	/** The entry of the reference's entity; null when the buffer holds none. */
	public synchronized CommitBufferEntry get( Gui5Ref ref ) {
		return entries.get( ref.getEntity() );
	}

	/** Takes up the view under its reference's entity, in place of an entry held; answers the new entry. */
	public synchronized CommitBufferEntry put( Gui5EnabledView view ) {
		CommitBufferEntry entry = new CommitBufferEntry( view );
		entries.put( view.getRef().getEntity(), entry );
		return entry;
	}

	/** Drops the entry of the reference's entity. */
	public synchronized void remove( Gui5Ref ref ) {
		entries.remove( ref.getEntity() );
	}
}
