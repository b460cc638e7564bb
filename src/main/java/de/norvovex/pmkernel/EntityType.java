package de.norvovex.pmkernel;

/**
 * The kinds of entities of the planning kernel; with an id they address one entity.
 */
public enum EntityType {

	JOB,

	MILESTONE,

	PROCESS
}
