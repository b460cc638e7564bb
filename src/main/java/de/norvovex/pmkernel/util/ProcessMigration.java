package de.norvovex.pmkernel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields a process holds for all its jobs together.
 */
public class ProcessMigration {

	private ProcessMigration() {
	}

	/** The fields of a process that are the sums of its jobs' (see Job.recalculateProcess), not a job's own. */
	public static List<String> getSumFields() {
		// Each call builds a new list, so a caller may change it without affecting others.
		List<String> fields = new ArrayList<String>();
		fields.add( "EstimatedTime" );
		return fields;
	}
}
