package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;

/**
 * Lets the user include whole processes into a header (offer, confirmation): a list of the
 * processes of the header's project ("Processes"), of the header's include type ("AddOffer",
 * "AddConfirmation"), whose "Include" button fires "IncludeProcesses" with those selected.
 */
public class IncludeProcessesView extends View {

	public IncludeProcessesView( Application application, Document header ) throws DataNotFoundException, AccessException {
		super( application );
		CollectionDocument processes = new CollectionDocument( application, application.getCaption( "Document", "Processes" ) );
		Document project = header.followLink( "Project", false );
		if ( project != null ) {
			processes.add( new CollectionDocument( application, "Processes", project.collectionValue( "Processes" ) ), false );
		}
		processes.setType( "Add" + header.getType().replace( "Header", "" ) );
		setDocument( processes );
		setCaption( application.getCaption( "Application", "Include" ) );
		ButtonComponent include = new ButtonComponent( "Include" );
		include.setOnAction( "actionEvent:IncludeProcesses" );
		install( include );
	}
}
