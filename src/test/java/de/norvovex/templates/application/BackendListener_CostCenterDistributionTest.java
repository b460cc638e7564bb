package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CostCenterDistributionTest {

	/**
	 * Builds an unsaved distribution linked to the travel; each test saves it to run the checks.
	 */
	private static Document distribution( Application application, Document travel, String costCenter, double percentage )
		throws Exception {
		Document distribution = application.createDocument( "CostCenterDistribution" );
		distribution.setValue( "TravelApplication", travel.createDocumentLink() );
		distribution.setValue( "CostCenter", new Value( costCenter ) );
		distribution.setValue( "Percentage", new Value( percentage ) );
		return distribution;
	}

	/** A travel's cost center distributions add up to 100 % at most, each cost center once. */
	@Test
	void distributionsFitTheTravel() throws Exception {
		Application application = TestServer.application();
		Document travel = new Document( application, "TravelApplication" );
		Document first = distribution( application, travel, "Sales", 60 );
		first.save();
		travel.collectionValue( "CostCenterDistributions" ).add( first.createDocumentLink() );
		// The travel is stored with the 60 % Sales share already linked, so later saves are
		// checked against it.
		application.getDefaultDatastore().store( travel );

		// 60 + 50 = 110 passes 100 %, so the save is refused on Percentage.
		Document tooMuch = distribution( application, travel, "Service", 50 );
		assertThrows( DatastoreException.class, tooMuch::save );
		assertTrue( tooMuch.getValidity().getInvalidFields().containsKey( "Percentage" ) );
		// 60 + 10 = 70 would fit, so only the repeated Sales cost center refuses this save.
		Document twice = distribution( application, travel, "Sales", 10 );
		assertThrows( DatastoreException.class, twice::save );
		assertTrue( twice.getValidity().getInvalidFields().containsKey( "CostCenter" ) );
		// 60 + 40 = 100 is accepted, so exactly 100 % is within the bound.
		distribution( application, travel, "Service", 40 ).save();
	}
}
