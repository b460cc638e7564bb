package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CalendarTest {

	/** The missing one of the three working time figures is worked out from the other two. */
	@Test
	void missingWorkingTimeFigureIsWorkedOut() throws Exception {
		Application application = TestServer.application();
		Document calendar = application.createDocument( "Calendar" );
		calendar.setValue( "Filiale", new Value( "North" ) );
		calendar.setValue( "WorkingHoursWeek", new Value( 38.5 ) );
		calendar.setValue( "WorkingDaysWeek", new Value( 5.0 ) );
		calendar.save();
		// Hours per day are hours per week over days per week: 38.5 / 5 = 7.7; the tolerance
		// absorbs floating point rounding.
		assertEquals( 7.7, application.getDocument( calendar.createDocumentLink() ).doubleValue( "WorkingHoursDay" ), 1e-9 );
	}

	/** A special vacation is limited once; a default flat rate removed from the flat rates is cleared, one never in them is refused. */
	@Test
	void vacationLimitsAndDefaultFlatRate() throws Exception {
		Application application = TestServer.application();
		Document twice = application.createDocument( "Calendar" );
		// Slots 1 and 3 name the same special vacation; the later slot is the one marked invalid.
		twice.setValue( "LimitSpecialVacationPresence1", new Value( "Wedding" ) );
		twice.setValue( "LimitSpecialVacationPresence3", new Value( "Wedding" ) );
		assertThrows( DatastoreException.class, twice::save );
		assertTrue( twice.getValidity().getInvalidFields().containsKey( "LimitSpecialVacationPresence3" ) );

		Document calendar = application.createDocument( "Calendar" );
		calendar.collectionValue( "FlatRates" ).add( new Value( "Rate A" ) );
		calendar.setValue( "DefaultFlatRate", new Value( "Rate A" ) );
		calendar.save();
		// Emptying the flat rates of a saved calendar makes the next save clear the default
		// instead of refusing it.
		calendar.collectionValue( "FlatRates" ).clear();
		calendar.save();
		assertTrue( application.getDocument( calendar.createDocumentLink() ).getValue( "DefaultFlatRate" ).isNull() );

		// Rate B was never among the flat rates, so this save is refused and the field marked.
		calendar.setValue( "DefaultFlatRate", new Value( "Rate B" ) );
		assertThrows( DatastoreException.class, calendar::save );
		assertTrue( calendar.getValidity().getInvalidFields().containsKey( "DefaultFlatRate" ) );
	}
}
