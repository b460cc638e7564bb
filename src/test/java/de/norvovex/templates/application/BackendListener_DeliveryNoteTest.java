package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_DeliveryNoteTest {

	/**
	 * Saves the note before returning it; a null status leaves the new note's default status in
	 * place.
	 */
	private static Document note( Application application, Document project, String begin, String end, String status )
		throws Exception {
		Document note = application.createDocument( "DeliveryNote" );
		note.setValue( "Project", new Value( project.createDocumentLink() ) );
		note.setValue( "DateBegin", new Value( new DateTime( begin, true ) ) );
		note.setValue( "DateEnd", new Value( new DateTime( end, true ) ) );
		if( status != null ) {
			note.setValue( "DeliveryNoteStatus", new Value( status ) );
		}
		TestServer.save( note );
		return note;
	}

	/** A note overlapping another live note of its project is found; cancelled notes and other spans are not. */
	@Test
	void overlapWithLiveNotesOfTheProjectOnly() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document earlier = note( application, project, "01.3.2026", "31.3.2026", null );
		// This April note is cancelled and must never be reported as an overlap.
		note( application, project, "01.4.2026", "30.4.2026", "CANCELLED" );
		// 20.3 to 10.4 overlaps both the March note and the cancelled April note; only the March
		// note is returned.
		assertEquals( earlier.getId(), BackendListener_DeliveryNote.checkForDeliveryNoteOverlap(
			note( application, project, "20.3.2026", "10.4.2026", null ) ).getId() );
		// 15.4 to 20.4 overlaps only the cancelled note, so nothing is found.
		assertNull( BackendListener_DeliveryNote.checkForDeliveryNoteOverlap(
			note( application, project, "15.4.2026", "20.4.2026", null ) ) );
		// 10.3 to 12.3 lies inside the March note, so null here holds only because this note's
		// project is not the March note's project.
		assertNull( BackendListener_DeliveryNote.checkForDeliveryNoteOverlap(
			note( application, TestServer.topProject( application ), "10.3.2026", "12.3.2026", null ) ) );
	}
}
