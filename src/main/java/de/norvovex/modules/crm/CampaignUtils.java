package de.norvovex.modules.crm;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The objectives of a campaign (documents of the template "Objective"). An objective counts the
 * contacts of its campaign that reached a state: its actual measurand is the number of the
 * campaign's contact campaign states (template "ContactCampaignState", linking the campaign under
 * "Campaign") in the objective's state. Guessed field names: the campaign's "Objectives" (links to
 * its objectives), the objective's "State" and "ActualMeasurand", the contact campaign state's
 * "State".
 */
public final class CampaignUtils {

	private CampaignUtils() {
	}

	/**
	 * Sets the actual measurand of each objective of the campaign to the number of the campaign's
	 * contact campaign states in the objective's state, and stores the objective; an objective
	 * that can't be loaded or stored is logged and skipped.
	 */
	public static void calculateActualMeasurandofObjectives( Document campaign ) {
		Application application = campaign.getApplication();
		// A campaign without objectives changes nothing.
		for( Value objectiveLink : campaign.collectionValue( "Objectives" ) ) {
			try {
				Document objective = application.load( objectiveLink.documentLinkValue() );
				Query query = Query.create( false, "ContactCampaignState" );
				// Counts only this campaign's states in the objective's state. Seven such states
				// give ActualMeasurand 7.
				query.add( "Campaign", "=", new Value( campaign.createDocumentLink() ) );
				query.add( "State", "=", objective.getValue( "State" ) );
				objective.setValue( "ActualMeasurand", new Value( application.performQuery( query ).getDocumentCount() ) );
				objective.save( true, false );
			} catch( DatastoreException | ApplicationException ex ) {
				application.log( ex );
			}
		}
	}
}
