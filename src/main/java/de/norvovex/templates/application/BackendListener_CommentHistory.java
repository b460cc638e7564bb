package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.CommentHistory;

import java.awt.event.ActionEvent;

public class BackendListener_CommentHistory extends DefaultActionListener {

    public BackendListener_CommentHistory() {
        
    }
    
    
    @Override
    public void beforeInsert( ActionEvent actionEvent, Document document ) throws Exception {
        // Rights are created only when the comment links to a project state history; other
        // comments are inserted unchanged.
        Application application = document.getApplication();
        // Assumes the ProjectStateHistory value itself exists; only the link inside it may be
        // null.
        if (document.getValue( "ProjectStateHistory" ).documentLinkValue() != null) {
            // comment is linked to a project state history
            try {
                CommentHistory cHistory = new CommentHistory( document );
                // A DataNotFoundException is swallowed so the insert still goes ahead when linked
                // data is missing.
                cHistory.createRights( false );
            } catch ( DataNotFoundException e ) {
                // ignored
                
            } catch ( DatastoreException e ) {
                application.handleException(e);
            }
            
        }
    }
    
    
    
}
