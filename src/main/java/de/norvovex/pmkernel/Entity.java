package de.norvovex.pmkernel;

/**
 * An object of the planning kernel: project, job, employee and the like.
 */
public interface Entity {

	/** The entity's type and id, telling it apart from all others. */
	EntityAddress getEntityAddress();

	EntityType getEntityType();

	String getId();
}
