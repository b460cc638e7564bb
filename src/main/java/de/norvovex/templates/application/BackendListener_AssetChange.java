package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.AssetChange;

import java.awt.event.ActionEvent;

/**
 * Gives a new asset change the rights of its project; failures are logged, not raised.
 */
public class BackendListener_AssetChange extends DefaultActionListener {
	public void beforeInsert(ActionEvent actionEvent, Document document) {
		final Application application = document.getApplication();
		// Without a project link no rights are created.
		if ( document.getValue("Project").documentLinkValue() != null ) {
			try {
				AssetChange assetChange = new AssetChange( document );
				assetChange.createRights( false );
			} catch ( DataNotFoundException ex ) {
			} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( ApplicationException ex ) {
				application.log( ex );
			}
		}
	}
}
