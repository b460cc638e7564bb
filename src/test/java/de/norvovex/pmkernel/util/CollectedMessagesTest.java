package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.log.MemoryLog;

import org.junit.jupiter.api.Test;

class CollectedMessagesTest {

	/** The status only rises; messages of another log raise it by their level. */
	@Test
	void statusOnlyRises() {
		CollectedMessages messages = new CollectedMessages();
		messages.addMessage( CollectedMessages.Status.WARN, translator -> "late" );
		// A lower status after WARN does not lower it.
		messages.addMessage( CollectedMessages.Status.OK, translator -> "fine" );
		assertEquals( CollectedMessages.Status.WARN, messages.getStatus() );

		MemoryLog other = new MemoryLog();
		other.error( translator -> "broken" );
		// An error from the other log raises the status to ERROR.
		messages.addMessages( other );
		assertEquals( CollectedMessages.Status.ERROR, messages.getStatus() );
		assertTrue( messages.hasErrors() );
	}
}
