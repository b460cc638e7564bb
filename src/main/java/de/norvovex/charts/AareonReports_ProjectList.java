package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * The project list of a project chart: the projects chosen in its input data, shown as a list.
 */
public final class AareonReports_ProjectList {

	/**
	 * Only the static method is used; no instances.
	 */
	private AareonReports_ProjectList() {
	}

	/** Shows a list of the chart's input projects; other inputs are left out. */
	public static void createProjectList( Application application, View view ) throws DatastoreException {
		// A new, unsaved collection, shown for the user to look at.
		Document list = application.createDocument( "Collection" );
		for( Value input : view.getDocument().collectionValue( "Inputdata" ) ) {
			// Only links to projects are listed; other inputs of the chart are left out.
			if( "Project".equals( input.documentLinkValue().getType() ) ) {
				list.collectionValue( "Entries" ).add( input.documentLinkValue() );
			}
		}
		application.show( list );
	}
}
