package de.norvovex.modules.projectBaseline;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.OfferHeader;

/**
 * Baselines of projects: the state of a project kept when one of its offers is included, to
 * compare the plan against later.
 */
public final class Baseline {

	private Baseline() {
	}

	/**
	 * Stores a baseline of the offer's project: a "Baseline" document (Project, Offer, Date) with a
	 * plan project copying the project's values (BaselineSource the project, Baseline the new one)
	 * in its PlanProjects. An offer without a project stores none; errors are logged.
	 */
	public static void storeBaseline( Document offer ) {
		Document project = new OfferHeader( offer ).getProjectDocument();
		if ( project == null ) {
			return;
		}
		try {
			// Errors are logged, not thrown, so the caller goes on. The baseline may then already
			// be saved without its plan project.
			store( offer, project );
		} catch ( DatastoreException | ApplicationException ex ) {
			offer.getApplication().log( ex );
		}
	}

	private static void store( Document offer, Document project ) throws DatastoreException, ApplicationException {
		Document baseline = offer.getApplication().createDocument( "Baseline" );
		baseline.setValue( "Project", new Value( project.createDocumentLink() ) );
		baseline.setValue( "Offer", new Value( offer.createDocumentLink() ) );
		baseline.setValue( "Date", new Value( new DateTime() ) );
		// The baseline is saved first, so the plan project's Baseline link points to a stored
		// document.
		baseline.save( true );
		Document planProject = offer.getApplication().createDocument( "PlanProject" );
		for ( String name : project.names() ) {
			// Id is left out, so the plan project gets a key of its own instead of the project's.
			if ( !name.equals( "Id" ) ) {
				planProject.setValue( name, project.getValue( name ) );
			}
		}
		planProject.setValue( "BaselineSource", new Value( project.createDocumentLink() ) );
		planProject.setValue( "Baseline", new Value( baseline.createDocumentLink() ) );
		planProject.save( true );
		// The plan project can only be linked once it is saved, which is why the baseline is saved
		// a second time.
		baseline.collectionValue( "PlanProjects" ).add( new Value( planProject.createDocumentLink() ) );
		baseline.save( true );
	}
}
