package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel2.constants.TravelApplicationStatus;

/**
 * Rules for the check state of travel applications.
 */
public class TravelApplicationUtils {

	private TravelApplicationUtils() {
	}

	/** A rejection must be explained: changing to "Checked but rejected" needs a comment. */
	public static boolean isCommentRequired( TravelApplicationStatus current, TravelApplicationStatus target ) {
		// The current state plays no part: any change into rejection, from whatever state, needs a
		// comment.
		return target == TravelApplicationStatus.CHECKED_BUT_REJECTED;
	}

	/** Whether the check state may change to the target: to any state but the current one. */
	public static boolean isTransitionPossible( TravelApplicationStatus current, TravelApplicationStatus target ) {
		return target != current;
	}
}
