package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.JobTimeComment;

import java.awt.event.ActionEvent;

/**
 * Creates rights for a comment before it is inserted, as long as a job is linked.
 */
public class BackendListener_JobTimeComment extends DefaultActionListener {
	
	
	public void beforeInsert( ActionEvent e, Document jobTimeComment ) {
		
		Application application = jobTimeComment.getApplication();
		
		if ( jobTimeComment.getValue( "Job" ).documentLinkValue() != null ) {
			try {
				new JobTimeComment( jobTimeComment ).createRights( false );
			}
			catch ( DataNotFoundException ex ) {} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( ApplicationException ex ) {
				application.log( ex );
			}
		}	
			
	}	
	
}
