package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Wrapper to access EffortShareDetail
 *
 *
 */
public class EffortShareDetail extends DirectProjectDependant {

	/**
	 * Main constructor
	 *
	 */
	public EffortShareDetail( Document bobData ) {
		super(bobData);
	}


	/**
	 * Get the project of the effort share this detail belongs to.
	 */
	public Project getProject() {
		try {
			Document project = bobData.followLinks( "EffortShare.Project", false, false, true, false );
			return project != null ? new Project( project ) : null;
		} catch( AccessException ex ) {
			// ignore
			return null;
		} catch( DataNotFoundException ex ) {
			// This message reads the detail's own Project value, although the failed link path
			// runs through EffortShare.
			throw new RuntimeException( "Broken link from '" + bobData + "' via" +
					" Project " + bobData.getValue( "Project" ) );
		}
	}

}

// end of file
