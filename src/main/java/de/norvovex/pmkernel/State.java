package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

/**
 * A project's state on a day: the share of it done, in percent.
 */
public interface State extends Entity {

	void save() throws ApplicationException, DatastoreException;

	void setProject( Project project );

	/**
	 * In percent, 60 for 60 %, unlike the share of 0.6 that Progress gives.
	 */
	void setState( double state );
}
