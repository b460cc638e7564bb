package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

/**
 * A job of the planning kernel. Jobs sharing a process id form one process.
 */
public interface Job extends Entity {

	String getProcessId();

	String getProcessNumber();

	void save() throws ApplicationException, DatastoreException;

	void setProcessId( String processId );
}
