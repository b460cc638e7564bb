package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TravelApplicationDraftTest {

	/** A draft must end after it begins and may not span the day the new travel cost regulation starts. */
	@Test
	void draftKeepsItsDatesInOrderAndOnOneSideOfTheRegulation() throws Exception {
		Application application = TestServer.application();
		Document draft = draft( application, new DateTime( 2027, 5, 3 ), new DateTime( 2027, 5, 2 ) );
		// An end on 05-02 before a begin on 05-03 marks only TimeEnd.
		assertThrows( DatastoreException.class, draft::save );
		assertEquals( Set.of( "TimeEnd" ), draft.getValidity().getInvalidFields().keySet() );

		// The customization is shared by all tests. The finally block puts the old regulation date
		// back even when an assertion fails.
		Document customization = application.getComponentOfType( Projectile.class ).getCustomization( "Projectile" );
		Value before = new Value( customization.getValue( "DateNewTravelRegulation" ) );
		customization.setValue( "DateNewTravelRegulation", new DateTime( 2027, 1, 1 ) );
		try {
			Document spanning = draft( application, new DateTime( 2026, 12, 30 ), new DateTime( 2027, 1, 2 ) );
			assertThrows( DatastoreException.class, spanning::save );
			// 2026-12-30 to 2027-01-02 spans the regulation day 01-01, which marks TimeBegin.
			assertEquals( Set.of( "TimeBegin" ), spanning.getValidity().getInvalidFields().keySet() );
			// Beginning on the regulation day itself is accepted.
			draft( application, new DateTime( 2027, 1, 1 ), new DateTime( 2027, 1, 2 ) ).save();
		} finally {
			customization.setValue( "DateNewTravelRegulation", before );
		}
	}

	private static Document draft( Application application, DateTime begin, DateTime end ) throws Exception {
		Document draft = application.createDocument( "TravelApplicationDraft" );
		draft.setValue( "TimeBegin", begin );
		draft.setValue( "TimeEnd", end );
		return draft;
	}
}
