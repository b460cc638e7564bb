package de.norvovex.pmkernel.model;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;

/**
 * An entity made of jobs (a project, a process), told when entities of its lists come and go.
 */
public interface Container {

	/**
	 * The jobs the container is made of.
	 */
	EntityList<Job> getJobs();

	/**
	 * Called for each entity added to one of its lists, with its index.
	 */
	void notifyAdd( EntityList entityList, int index, Entity entity );

	void notifyRemove( EntityList entityList, int index, Entity entity );
}
