package de.norvovex.projectWorkflow;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.util.ProjectUtils;

/**
 * Follows the states of the projects: a project's state history gets an entry when its state
 * (Active) changed.
 */
public class ProjectWorkflowManager implements ApplicationComponent {

	private final Application application;

	public ProjectWorkflowManager( Application application ) {
		this.application = application;
	}

	/**
	 * Adds the project's state to its history when it differs from the most recent entry's
	 * (MostRecentProjectStateHistory); a new project's first entry is made after its insert.
	 */
	public void stateChanged( Document project ) {
		try {
			DocumentLink recent = project.documentLinkValue( "MostRecentProjectStateHistory" );
			// Acts only on an update, when a document before the update exists. An entry is added
			// when there is no recent entry, or when the recent entry's State differs from Active.
			if( project.getDocumentBeforeUpdate() != null
					&& ( recent == null || !application.getDocument( recent ).getValue( "State" ).equals( project.getValue( "Active" ) ) ) ) {
				ProjectUtils.createInitalProjectStateHistory( project );
			}
		} catch( DatastoreException | AccessException ex ) {
			// A failed read or write is only logged. The caller sees no exception.
			application.log( ex );
		}
	}
}
