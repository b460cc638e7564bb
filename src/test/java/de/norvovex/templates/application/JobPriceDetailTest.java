package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobPriceDetailTest {

	/** A new detail is dated now; a header has one detail a date and currency. */
	@Test
	void oneDetailADateAndCurrency() throws Exception {
		Application application = TestServer.application();
		application.getViews().forEach( application::close ); // views left open by other tests
		Document header = application.createDocument( "JobPriceHeader" );
		header.save();
		// Taken before the detail is created, so its default Date must not be earlier.
		long before = System.currentTimeMillis();
		Document first = detail( application, header, null );
		assertTrue( first.dateTimeValue( "Date" ).getDate().getTime() >= before );
		first.setValue( "Date", new DateTime( 2030, 1, 1 ) );
		first.save();
		// Saving the same detail again must not collide with its own date.
		first.save();
		Document second = detail( application, header, new DateTime( 2030, 1, 1 ) );
		// Same header, date and currency as the first detail, so it is refused.
		assertThrows( DatastoreException.class, second::save );
		assertEquals( "There is already another job price detail document using this date",
			second.getValidity().getInvalidFields().get( "Date" ) );
		// A different currency lets the same date through.
		second.setValue( "Currency", "USD" );
		second.save();
	}

	/** A detail may not predate the booking date in force, unless the session overrides the locks. */
	@Test
	void bookingDateLocksEarlierDetails() throws Exception {
		Application application = TestServer.application();
		application.getViews().forEach( application::close ); // views left open by other tests
		Document limit = new Document( application, "BookingDateLimit" );
		limit.setValue( "ValidDate", new DateTime( 2001, 1, 1 ) );
		limit.setValue( "BookingDate", new DateTime( 2001, 1, 1 ) );
		// Stored directly, because a ValidDate in 2001 lies in the past and save would refuse it.
		application.getDefaultDatastore().store( limit );
		Document header = application.createDocument( "JobPriceHeader" );
		header.save();
		// 31 December 2000 is one day before the booking date of 1 January 2001.
		Document early = detail( application, header, new DateTime( 2000, 12, 31 ) );
		assertThrows( DatastoreException.class, early::save );
		assertEquals( "Date predates booking date, please contact PMO", early.getValidity().getInvalidFields().get( "Date" ) );
		// OverrideLocks in the session data lets the early detail through; finally resets it.
		application.setData( "OverrideLocks", true );
		try {
			early.save();
		} finally {
			application.setData( "OverrideLocks", false );
		}
		// A date equal to the booking date is allowed.
		detail( application, header, new DateTime( 2001, 1, 1 ) ).save();
	}

	private static Document detail( Application application, Document header, DateTime date ) throws Exception {
		Document detail = application.createDocument( "JobPriceDetail" );
		detail.setValue( "JobPriceHeader", header.createDocumentLink() );
		// Without a date the detail keeps the date it got on creation.
		if( date != null ) {
			detail.setValue( "Date", date );
		}
		return detail;
	}
}
