package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class TravelHeaderTest {

	/** The header's daily allowances go to its travels by their hours; the header sums the travels' costs. */
	@Test
	void allowancesAreSpreadAndCostsSummed() throws Exception {
		Application application = TestServer.application();
		// The first travel runs 1 March 8:00 to 20:00 (12 hours), the second 2 March 8:00 to 3
		// March 8:00 (24 hours).
		Document first = travel( application, 1, 8, 1, 20 );
		Document second = travel( application, 2, 8, 3, 8 );
		Document receipt = application.createDocument( "Receipt" );
		receipt.setValue( "Travel", first.createDocumentLink() );
		receipt.setValue( "Amount", 10.0 );
		receipt.setValue( "AmountTotal", 11.9 );
		application.getDefaultDatastore().store( receipt );

		Document header = header( application, first, second );
		// Saved once before the allowance is set, so the spreading happens on an update of a
		// stored header.
		header.save();
		header.setValue( "DailyAllowancesTotal", 100.0 );
		header.save();

		// The header's period is 48 hours, so 100 * 12 / 48 = 25 goes to the first travel and 100
		// * 24 / 48 = 50 to the second.
		assertEquals( 25.0, application.getDocument( first.createDocumentLink() ).doubleValue( "CateringExpenses" ) );
		// 36.9 = 25 allowance + 11.9 receipt gross; these are doubles, hence the tolerance.
		assertEquals( 36.9, application.getDocument( first.createDocumentLink() ).doubleValue( "SumGros" ), 1e-9 );
		assertEquals( 50.0, application.getDocument( second.createDocumentLink() ).doubleValue( "SumGros" ) );
		Document stored = application.getDocument( header.createDocumentLink() );
		// Gross 36.9 + 50 = 86.9; net 25 + 10 + 50 = 85.
		assertEquals( 86.9, stored.doubleValue( "TravelCostGros" ), 1e-9 );
		assertEquals( 85.0, stored.doubleValue( "TravelCostNet" ), 1e-9 );
		assertEquals( 11.9, stored.doubleValue( "ReceiptCostGros" ), 1e-9 );
	}

	/** Overlapping travels, or a travel outside the header's period, keep the header from being saved. */
	@Test
	void travelPeriodsAreChecked() throws Exception {
		Application application = TestServer.application();
		// The second travel begins 2 March 0:00, 8 hours before the first one ends.
		Document header = header( application, travel( application, 1, 8, 2, 8 ), travel( application, 2, 0, 3, 8 ) );
		application.show( header );
		assertThrows( DatastoreException.class, header::save );
		assertEquals( 1, header.getValidity().getInvalidFields().size() );

		// The second travel ends 4 March 8:00, after the header's end on 3 March 8:00.
		header = header( application, travel( application, 1, 8, 2, 8 ), travel( application, 3, 0, 4, 8 ) );
		assertThrows( DatastoreException.class, header::save );

		// One travel ending at the hour the next begins is no overlap.
		header = header( application, travel( application, 1, 8, 2, 8 ), travel( application, 2, 8, 3, 8 ) );
		header.save();
	}

	/** A header whose times are not entered yet is saved again with its allowance. */
	@Test
	void aHeaderWithoutTimesIsUpdated() throws Exception {
		Application application = TestServer.application();
		Document header = application.createDocument( "TravelHeader" );
		header.save();
		header.setValue( "DailyAllowancesTotal", 100.0 );
		header.save();
		assertEquals( 100.0, application.getDocument( header.createDocumentLink() ).doubleValue( "DailyAllowancesTotal" ) );
	}

	private static Document travel( Application application, int beginDay, int beginHour, int endDay, int endHour ) throws Exception {
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "TimeBegin", time( beginDay, beginHour ) );
		travel.setValue( "TimeEnd", time( endDay, endHour ) );
		application.getDefaultDatastore().store( travel );
		return travel;
	}

	/**
	 * For example, time( 2, 8 ) is 2 March 2026, 8:00.
	 */
	private static DateTime time( int day, int hour ) {
		DateTime time = new DateTime( 2026, 3, day );
		time.add( Calendar.HOUR_OF_DAY, hour );
		return time;
	}

	/**
	 * Every header spans 1 March 8:00 to 3 March 8:00, the 48 hours the shares are taken of.
	 */
	private static Document header( Application application, Document... travels ) throws Exception {
		Document header = application.createDocument( "TravelHeader" );
		header.setValue( "TimeBegin", time( 1, 8 ) );
		header.setValue( "TimeEnd", time( 3, 8 ) );
		ValueList list = header.collectionValue( "Travels" );
		for( Document travel : travels ) {
			list.add( new Value( travel.createDocumentLink() ) );
		}
		return header;
	}
}
