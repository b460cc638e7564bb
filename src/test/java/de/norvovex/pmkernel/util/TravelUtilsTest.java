package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TravelUtilsTest {

	/** A travel's check state is carried to its travel header. */
	@Test
	void headerTakesTheTravelsCheckState() throws Exception {
		Application application = TestServer.application();
		Document header = application.createDocument( "TravelHeader" );
		header.save();
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "TravelHeader", new Value( header.createDocumentLink() ) );
		travel.save();
		// The header is read back from the store, so the status must be saved, written as the
		// status's name.
		TravelUtils.setHeaderStatus( application, travel, TravelStatus.CHECKED_AND_CONFIRMED.getName() );
		assertEquals( "Checked and confirmed", application.getDocument( header.createDocumentLink() ).stringValue( "TravelChecked" ) );
	}

	/** A daily flat rate travel is billed by its calendar days, the amount spread over them; others stay one unit. */
	@Test
	void dailyFlatRateCountsTheTravelDays() throws Exception {
		Application application = TestServer.application();
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "TimeBegin", new Value( new DateTime( 2026, 3, 2 ) ) );
		travel.setValue( "TimeEnd", new Value( new DateTime( 2026, 3, 4 ) ) );
		travel.setValue( "BillingType", new Value( TravelUtils.BILLING_DAILY_FLAT ) );
		// Begin and end both count, so three calendar days: the amount 300 is spread as 100 per
		// day with quantity 3.
		assertArrayEquals( new double[] { 100, 3 }, TravelUtils.setTravelDays( travel, null, 300, 1 ), 1e-9 );
		travel.setValue( "BillingType", new Value( TravelUtils.BILLING_FLAT ) );
		// Any other billing type returns the amount and quantity unchanged.
		assertArrayEquals( new double[] { 300, 1 }, TravelUtils.setTravelDays( travel, null, 300, 1 ), 1e-9 );
	}
}
