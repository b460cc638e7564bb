package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TravelApplicationTest {

	/** A new application is unchecked; saved again it begins with its earliest detail; its project reaches its details. */
	@Test
	void applicationFollowsItsDetails() throws Exception {
		Application application = TestServer.application();
		Document travel = application.createDocument( "TravelApplication" );
		// A created application starts out "unchecked".
		assertEquals( "unchecked", travel.stringValue( "TravelApplicationChecked" ) );
		// Deliberately earlier than any detail. After the next save, TravelBegin must be replaced
		// by the detail's 07-06, not kept as the earlier value.
		travel.setValue( "TravelBegin", new DateTime( 2000, 1, 1 ) );
		travel.save();
		Document detail = new Document( application, "TravelDetail" );
		detail.setValue( "TravelApplication", travel.createDocumentLink() );
		detail.setValue( "TimeBegin", new DateTime( 2026, 7, 6 ) );
		// Placeholder that OnChange_Project must overwrite. The detail is read back from the store
		// to show the change was stored.
		detail.setValue( "Project", "none" );
		application.getDefaultDatastore().store( detail );
		travel.collectionValue( "TravelDetails" ).add( detail.createDocumentLink() );
		travel.save();
		assertEquals( new DateTime( 2026, 7, 6 ), application.getDocument( travel.createDocumentLink() ).dateTimeValue( "TravelBegin" ) );

		Document project = application.createDocument( "Project" );
		application.getDefaultDatastore().store( project );
		travel.setValue( "Project", project.createDocumentLink() );
		application.fireTemplateEvent( travel, "OnChange_Project" );
		assertEquals( project.createDocumentLink(), application.getDocument( detail.createDocumentLink() ).documentLinkValue( "Project" ) );
	}

	/** Dates in order, cost centers shared out at most whole and once each, exactly one transaction flag. */
	@Test
	void rulesMarkTheirFields() throws Exception {
		Application application = TestServer.application();
		Document travel = application.createDocument( "TravelApplication" );
		travel.setValue( "From", new DateTime( 2026, 7, 7 ) );
		travel.setValue( "To", new DateTime( 2026, 7, 6 ) );
		travel.setValue( "NewTransaction", true );
		travel.setValue( "ChangeTransaction", true );
		travel.setValue( "CancelTransaction", false );
		distribution( application, travel, "Sales", 60.0 );
		distribution( application, travel, "Service", 50.0 );
		assertThrows( DatastoreException.class, travel::save );
		// From 07-07 after To 07-06 marks To. 60 + 50 = 110 % marks the distributions. Two
		// transaction flags set marks NewTransaction.
		assertEquals( Set.of( "To", "CostCenterDistributions", "NewTransaction" ), travel.getValidity().getInvalidFields().keySet() );
		assertEquals( "The sum of percentages for the travel parts may not exceed 100%",
			travel.getValidity().getInvalidFields().get( "CostCenterDistributions" ) );

		Document twice = application.createDocument( "TravelApplication" );
		// 40 + 50 = 90 % stays within 100, so the repeated cost center is the only fault.
		distribution( application, twice, "Sales", 40.0 );
		distribution( application, twice, "Sales", 50.0 );
		assertThrows( DatastoreException.class, twice::save );
		assertEquals( "More than one document with the same cost center is not allowed",
			twice.getValidity().getInvalidFields().get( "CostCenterDistributions" ) );
	}

	/**
	 * Each distribution is stored and linked. The travel application is not stored here.
	 */
	private static void distribution( Application application, Document travel, String costCenter, double percentage ) {
		Document distribution = new Document( application, "CostCenterDistribution" );
		distribution.setValue( "CostCenter", costCenter );
		distribution.setValue( "Percentage", percentage );
		application.getDefaultDatastore().store( distribution );
		travel.collectionValue( "CostCenterDistributions" ).add( distribution.createDocumentLink() );
	}
}
