package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectActivityTest {

	/** Transitions follow the table; a started project never returns to passive. */
	@Test
	void transitionsFollowTheTable() {
		assertTrue( ProjectActivity.ACTIVE.isTransitionPossible( ProjectActivity.CLOSED_LIVE, true ) );
		assertFalse( ProjectActivity.ARCHIVED.isTransitionPossible( ProjectActivity.OPEN, false ) );
		// The flag tells whether the project has started; only an unstarted ACTIVE project may go
		// back to PASSIVE.
		assertTrue( ProjectActivity.ACTIVE.isTransitionPossible( ProjectActivity.PASSIVE, false ) );
		assertFalse( ProjectActivity.ACTIVE.isTransitionPossible( ProjectActivity.PASSIVE, true ) );
	}

	/** Names map back to their constants; unknown activity names fall back to UNKNOWN, unknown confirmation names fail. */
	@Test
	void namesMapToConstants() {
		assertEquals( ProjectActivity.CLOSED_HOLD, ProjectActivity.forName( "ClosedHold" ) );
		// An unknown name gives UNKNOWN, not null and not an exception.
		assertEquals( ProjectActivity.UNKNOWN, ProjectActivity.forName( "nothing" ) );
		assertTrue( ProjectActivity.CLOSED_HOLD.isCancelled() );
		assertTrue( ConfirmationStatus.isIncludeable( "No Confirmation" ) );
		// Unlike ProjectActivity, ConfirmationStatus has no fallback and throws on an unknown
		// name.
		assertThrows( ClassNotFoundException.class, () -> ConfirmationStatus.forName( "nothing" ) );
	}
}
