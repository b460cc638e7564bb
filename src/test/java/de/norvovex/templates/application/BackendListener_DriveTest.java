package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_DriveTest {

	/**
	 * The values come in name and value pairs. A Document becomes a link to it, and a Value is
	 * used as it is. Anything else is cast to String, so any other type throws ClassCastException.
	 * An odd count of values throws when the loop reads past the last name. The document is stored
	 * directly, not saved.
	 */
	static Document stored( Application application, String type, Object... values ) {
		Document document = new Document( application, type );
		for( int i = 0; i < values.length; i += 2 ) {
			document.setValue( (String) values[i], values[i + 1] instanceof Document ? new Value( ( (Document) values[i + 1] ).createDocumentLink() )
				: values[i + 1] instanceof Value ? (Value) values[i + 1] : new Value( (String) values[i + 1] ) );
		}
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** A drive in a vehicle on a project: a new drive takes Miles and today; saved, it costs the vehicle's price a distance unit; billed, its amount stays. */
	@Test
	void driveCostsItsDistance() throws Exception {
		Application application = TestServer.application();
		Document drive = application.createDocument( "Drive" );
		// A new drive defaults to Miles and carries an end date before any save.
		assertEquals( "Miles", drive.stringValue( "Alternative" ) );
		assertNotNull( drive.dateTimeValue( "DriveEnd" ) );
		drive.setValue( "Project", stored( application, "Project" ).createDocumentLink() );
		drive.setValue( "CarCharacteristic", stored( application, "Vehicle", "Price", new Value( 0.3 ) ).createDocumentLink() );
		drive.setValue( "Distance", new Value( 100.0 ) );
		drive.save();
		// 100 × 0.3 = 30.
		assertEquals( 30.0, application.getDocument( drive.createDocumentLink() ).doubleValue( "Amount" ), 1e-9 );

		// Once cashed up, the amount is fixed; the changed 50 is refused on Amount.
		drive.setValue( "CashUp", new Value( true ) );
		drive.setValue( "Amount", new Value( 50.0 ) );
		assertThrows( DatastoreException.class, drive::save );
		assertTrue( drive.getValidity().getInvalidFields().containsKey( "Amount" ) );
	}

	/** A drive is billed after the billing type of its travel, or on an effort-billed project when its cost type is one the client bills for vehicles. */
	@Test
	void billingFollowsTravelAndProject() throws Exception {
		Application application = TestServer.application();
		Document billed = stored( application, "Cost", "Cost", "Billed car" );
		Document other = stored( application, "Cost", "Cost", "Own car" );
		Document settings = application.getComponentOfType( Projectile.class ).getCustomization( "ClientSettings" );
		// Only the Billed car cost type is one the client bills for vehicles; Own car stays out of
		// the list.
		settings.collectionValue( "TravelCostVehicle" ).add( billed.createDocumentLink() );
		// An effort-billed project that bills vehicle travel costs.
		Document project = stored( application, "Project", "BillingType", TravelUtils.BILLING_ACCORDING_EFFORT, "TravelCostVehicleYes", new Value( true ) );

		Document drive = new Document( application, "Drive" );
		drive.setValue( "ToBeBilled", new Value( true ) );
		drive.setValue( "Project", project.createDocumentLink() );
		drive.setProperty( "CarCharacteristic", "PresetFromCurrentUser", "0" );
		// ToBeBilled was set true above, so false here comes from the edit to a cost type the
		// client does not bill.
		drive.edit( "Cost", new Value( other.createDocumentLink() ) );
		assertFalse( drive.booleanValue( "ToBeBilled" ) );
		drive.edit( "Cost", new Value( billed.createDocumentLink() ) );
		assertTrue( drive.booleanValue( "ToBeBilled" ) );

		// The travel does not bill, so it wins over the project and the billed cost type.
		Document travel = stored( application, "Travel", "BillingType", TravelUtils.BILLING_NONE, "Project", stored( application, "Project" ) );
		drive.edit( "Travel", new Value( travel.createDocumentLink() ) );
		assertFalse( drive.booleanValue( "ToBeBilled" ) );
	}
}
