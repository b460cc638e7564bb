package de.norvovex.pmkernel;

/**
 * An object of the planning kernel: project, job, employee and the like.
 */
public interface Entity {

	/** The address of the entity: its type and its id. */
	default EntityAddress getEntityAddress() {
		return new EntityAddress( this );
	}

	/** The kind of the entity; null for an entity of none of the addressed kinds. */
	default EntityType getEntityType() {
		return null;
	}
}
