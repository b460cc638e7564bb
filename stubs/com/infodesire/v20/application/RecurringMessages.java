// Stand-in for the host framework (com.infodesire), which can't be had: remembers which recurring
// messages were seen, so that a hint is shown once. The stand-in's server runs one session.
package com.infodesire.v20.application;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RecurringMessages {

	private final Set<String> seen = ConcurrentHashMap.newKeySet();

	/** Whether the message was seen in the session; with markSeen it counts as seen from now on. */
	public boolean wasSeenInSession( String key, boolean markSeen ) {
		return markSeen ? !seen.add( key ) : seen.contains( key );
	}
}
