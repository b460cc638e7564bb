package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.JobPlanning;

import java.awt.event.ActionEvent;

/**
 * Creates access rights for a job planning before it is inserted or updated.
 */
public class BackendListener_JobPlanning implements ExtendedActionListener {
	
	
	public void actionPerformed(ActionEvent e) throws Exception {
		
		Document jobPlanning = (Document)e.getSource();
		Application application = jobPlanning.getApplication();
		
		/* ******************************************************************************************************************************************

			BeforeInsert / BeforeUpdate
		   
		
		****************************************************************************************************************************************** */		
		
		if ( ( e.getActionCommand().equals( "BeforeInsert" ) ) || ( e.getActionCommand().equals( "BeforeUpdate" ) ) ) {
			
			// Only runs when a job is linked. A missing record is ignored, and other datastore
			// errors go to the application's exception handler.
			if ( jobPlanning.getValue( "Job" ).documentLinkValue() != null ) {
				try {
					new JobPlanning( jobPlanning ).createRights( false );
				}
				catch ( DataNotFoundException ex ) {} catch ( DatastoreException ex ) {
					application.handleException( ex );
				}
			}	
		}	
			
	}	
	
}
