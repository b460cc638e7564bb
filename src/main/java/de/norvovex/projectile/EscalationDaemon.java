package de.norvovex.projectile;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * The escalation of tickets: a ticket's escalation level rises step by step, each step stamped
 * with its time.
 */
public class EscalationDaemon {

	private EscalationDaemon() {
	}

	/** Raises the ticket's EscalationLevel by one, records the time as its EscalationDate and saves the ticket. */
	public static void raiseEscalationLevel( Document ticket, DateTime now ) throws DatastoreException {
		// Reads the current level and writes one more. For example, 2 becomes 3.
		ticket.setValue( "EscalationLevel", new Value( ticket.intValue( "EscalationLevel" ) + 1 ) );
		ticket.setValue( "EscalationDate", new Value( now ) );
		// The level and the date are stored together in this one save.
		ticket.save();
	}
}
