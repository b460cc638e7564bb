package de.norvovex.projectPlanning.config;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.projectPlanning.FieldColumn;

/**
 * A field column whose value belongs to a whole process (its dates, whether it is fixed), which
 * the timings link: listed by jobs, only the first job of a process shows it, and the view writes
 * it to all jobs of the process.
 */
public class ProcessBasedColumn extends FieldColumn {

	/** A column of the process field; lockedInTimePlanning for a date the time planning sets. */
	public ProcessBasedColumn( String field, boolean lockedInTimePlanning ) {
		super( field, lockedInTimePlanning );
	}

	/** Absent as any field column, and in every job row but the first one of its process. */
	@Override
	public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
		// A job row that does not start its process stays empty. A null entity or a process row
		// follows FieldColumn alone.
		return super.getAbsent( entity, firstOfGroup ) || entity != null && entity.getEntityType() == EntityType.JOB && !firstOfGroup;
	}
}
