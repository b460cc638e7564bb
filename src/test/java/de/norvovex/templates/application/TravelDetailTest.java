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

class TravelDetailTest {

	/** The application's TravelBegin follows its earliest detail through inserts and deletes. */
	@Test
	void travelBeginFollowsTheEarliestDetail() throws Exception {
		Application application = TestServer.application();
		Document travel = application.createDocument( "TravelApplication" );
		// The stored begin lies before both details, so the asserts below show it is replaced by
		// the earliest detail, not kept as a minimum.
		travel.setValue( "TravelBegin", new DateTime( 2000, 1, 1 ) );
		application.getDefaultDatastore().store( travel );
		// The later detail is inserted first, so the result can't depend on the order of inserts.
		Document later = detail( application, travel, new DateTime( 2026, 3, 5 ) );
		Document earlier = detail( application, travel, new DateTime( 2026, 3, 3 ) );
		assertEquals( new DateTime( 2026, 3, 3 ), application.getDocument( travel.createDocumentLink() ).dateTimeValue( "TravelBegin" ) );
		earlier.delete();
		assertEquals( new DateTime( 2026, 3, 5 ), application.getDocument( travel.createDocumentLink() ).dateTimeValue( "TravelBegin" ) );
		later.delete();
		// With no detail left the begin is cleared, not left at the last value.
		assertEquals( null, application.getDocument( travel.createDocumentLink() ).dateTimeValue( "TravelBegin" ) );
	}

	/** A detail ending before it begins is refused; a changed timespan gives the number of days. */
	@Test
	void timespanRules() throws Exception {
		Application application = TestServer.application();
		Document detail = application.createDocument( "TravelDetail" );
		detail.setValue( "TimeBegin", new DateTime( 2026, 3, 5 ) );
		// TimeEnd2 is one day before TimeBegin; only that field is flagged.
		detail.setValue( "TimeEnd2", new DateTime( 2026, 3, 4 ) );
		assertThrows( DatastoreException.class, detail::save );
		assertEquals( Set.of( "TimeEnd2" ), detail.getValidity().getInvalidFields().keySet() );
		detail.setValue( "TimeEnd", new DateTime( 2026, 3, 8 ) );
		// Number is reset so the 3 can only come from the event: 5 to 8 March gives 8 - 5 = 3
		// days.
		detail.setValue( "Number", 0.0 );
		application.fireTemplateEvent( detail, "OnChange_Timespan" );
		assertEquals( 3, detail.intValue( "Number" ) );
	}

	private static Document detail( Application application, Document travel, DateTime begin ) throws Exception {
		Document detail = application.createDocument( "TravelDetail" );
		detail.setValue( "TravelApplication", travel.createDocumentLink() );
		detail.setValue( "TimeBegin", begin );
		detail.save();
		return detail;
	}
}
