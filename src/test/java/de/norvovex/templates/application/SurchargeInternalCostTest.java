package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class SurchargeInternalCostTest {

	/** Surcharge periods may not overlap, an open end included; the message names the others. */
	@Test
	void periodsDoNotOverlap() throws Exception {
		Application application = TestServer.application();
		Document winter = surcharge( application, "Winter", new DateTime( 2031, 1, 1 ), new DateTime( 2031, 3, 31 ) );
		winter.save();
		// Saved again unchanged: a surcharge must not count as overlapping itself.
		winter.save();
		// Begins on the day Winter ends, so end days count as inside a period.
		Document spring = surcharge( application, "Spring", new DateTime( 2031, 3, 31 ), new DateTime( 2031, 5, 31 ) );
		assertThrows( DatastoreException.class, spring::save );
		assertEquals( "Document overlaps with following other documents: Winter", spring.getValidity().getInvalidFields().get( "DateBegin" ) );
		// Beginning the day after Winter ends is accepted.
		spring.setValue( "DateBegin", new DateTime( 2031, 4, 1 ) );
		spring.save();
		// No end: the period stays open from 06-01 on.
		Document open = surcharge( application, "Open", new DateTime( 2031, 6, 1 ), null );
		open.save();
		Document later = surcharge( application, "Later", new DateTime( 2031, 5, 1 ), new DateTime( 2031, 9, 1 ) );
		assertThrows( DatastoreException.class, later::save );
		// 05-01 to 09-01 meets both Spring (to 05-31) and the open period (from 06-01). The names
		// are joined by ",<br> ".
		assertEquals( "Document overlaps with following other documents: Spring,<br> Open", later.getValidity().getInvalidFields().get( "DateBegin" ) );
	}

	/** A period ending before it begins is refused on its end, naming the surcharge. */
	@Test
	void beginAfterEndIsRefused() throws Exception {
		Application application = TestServer.application();
		Document reversed = surcharge( application, "Reversed", new DateTime( 2032, 2, 1 ), new DateTime( 2032, 1, 1 ) );
		assertThrows( DatastoreException.class, reversed::save );
		// The message names the template, not the Name "Reversed".
		assertEquals( "The begin of SurchargeInternalCost lies after its end", reversed.getValidity().getInvalidFields().get( "DateEnd" ) );
	}

	private static Document surcharge( Application application, String name, DateTime begin, DateTime end ) throws Exception {
		Document surcharge = application.createDocument( "SurchargeInternalCost" );
		surcharge.setValue( "Name", name );
		surcharge.setValue( "DateBegin", begin );
		if( end != null ) {
			surcharge.setValue( "DateEnd", end );
		}
		return surcharge;
	}
}
