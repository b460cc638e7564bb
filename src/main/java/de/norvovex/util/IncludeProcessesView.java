package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * The choice of the processes of a header's project (offer, confirmation) whose jobs the header is
 * to include: a view of an "IncludeProcesses" document holding the header ("HeaderDocument") and
 * the processes to choose from ("Processes"); its actions go to the listener of that template.
 */
public class IncludeProcessesView extends View {

	public IncludeProcessesView( Application application, Document header ) {
		super( application );
		// A document of type "IncludeProcesses", so the listener of that template handles the
		// view's actions.
		Document choice = new Document( application, "IncludeProcesses" );
		choice.addValue( "HeaderDocument", new Value( header.createDocumentLink() ), false );
		Query query = Query.create( "Process" );
		// Only processes of the header's project are offered.
		query.add( Query.exp( "Project", "=", header.getValue( "Project" ) ) );
		choice.addValue( "Processes", new Value( application.performQuery( query ).getCollection() ), false );
		setDocument( choice );
		setCaption( application.getCaption( "Application", "Include processes" ) );
	}
}
