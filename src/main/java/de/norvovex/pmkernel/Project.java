package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

import de.norvovex.pmkernel.cache.EntityCache;

/**
 * A project of the planning kernel, placed in the project hierarchy.
 */
public interface Project extends Entity {

	/** The jobs of the project and of all projects below it. */
	EntityList<Job> findAllJobs();

	/** The activity state, a ProjectActivity name. */
	String getActive();

	/** The customer the project is done for; null without one. */
	Customer getCustomer();

	/** The jobs of the project. */
	EntityList<Job> getJobs();

	/** The jobs of the project (its Job documents); with a cache those built before are reused. */
	EntityList<Job> getJobs( EntityCache cache );

	/** The superordinate project, or null for a project at the top. */
	Project getParentProject();

	/** The root of the hierarchy the project belongs to; the project itself at the top. */
	Project getTopProject();

	void save() throws ApplicationException, DatastoreException;

	/** The root of the hierarchy the project belongs to. */
	void setTopProject( Project topProject );
}
