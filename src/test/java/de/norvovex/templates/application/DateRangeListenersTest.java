package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class DateRangeListenersTest {

	/** A cost center whose validity begins after it ends is not stored; the end date is marked. */
	@Test
	void costCenterMustNotEndBeforeItBegins() throws Exception {
		Application application = TestServer.application();
		Document costCenter = application.createDocument( "CostCenter" );
		costCenter.setValue( "ValidBeginDate", new Value( new DateTime( 2024, 5, 2 ) ) );
		// It ends one day before it begins, so the save must fail and mark ValidEndDate.
		costCenter.setValue( "ValidEndDate", new Value( new DateTime( 2024, 5, 1 ) ) );
		assertThrows( DatastoreException.class, costCenter::save );
		assertTrue( costCenter.getValidity().getInvalidFields().containsKey( "ValidEndDate" ) );

		// Begin and end on the same day is accepted.
		costCenter.setValue( "ValidEndDate", new Value( new DateTime( 2024, 5, 2 ) ) );
		costCenter.save();
	}

	/** A booking date limit may not be valid from a past day, nor predate a limit that exists. */
	@Test
	void bookingDateLimitRules() throws Exception {
		Application application = TestServer.application();
		Document past = application.createDocument( "BookingDateLimit" );
		// A ValidDate in 2000 lies in the past and is refused.
		past.setValue( "ValidDate", new Value( new DateTime( 2000, 1, 1 ) ) );
		assertThrows( DatastoreException.class, past::save );
		assertTrue( past.getValidity().getInvalidFields().containsKey( "ValidDate" ) );

		Document existing = application.createDocument( "BookingDateLimit" );
		// Stored first, this limit of 1 June 2030 is the one a later limit may not predate.
		existing.setValue( "BookingDate", new Value( new DateTime( 2030, 6, 1 ) ) );
		existing.save();
		Document earlier = application.createDocument( "BookingDateLimit" );
		earlier.setValue( "BookingDate", new Value( new DateTime( 2030, 5, 1 ) ) );
		assertThrows( DatastoreException.class, earlier::save );
		// The refused limit must not reach the datastore.
		assertFalse( application.getDefaultDatastore().contains( earlier.createDocumentLink() ) );
		assertTrue( earlier.getValidity().getInvalidFields().containsKey( "BookingDate" ) );
	}
}
