package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ConfirmationLineTest {

	/** Changing a line's hours gives its grouping position with manual hours the sum of its lines, the edited one as entered. */
	@Test
	void groupingPositionSumsTheHoursOfItsLines() throws Exception {
		Application application = TestServer.application();
		Document confirmation = application.createDocument( "ConfirmationHeader" );
		confirmation.saveQuietly();
		Document grouping = application.createDocument( "ConfirmationGroupingPosition" );
		// The grouping position starts with manual hours of 0, so it takes the sum.
		grouping.setValue( "HoursManual", new Value( 0.0 ) );
		TestServer.save( grouping );
		Document edited = null;
		for( double hours : new double[] { 4, 3 } ) {
			Document line = application.createDocument( "ConfirmationLine" );
			line.setValue( "Confirmation", new Value( confirmation.createDocumentLink() ) );
			line.setValue( "Hours", new Value( hours ) );
			line.setValue( "ConfirmationGroupingPosition", new Value( grouping.createDocumentLink() ) );
			TestServer.save( line );
			grouping.collectionValue( "ConfirmationLines" ).add( new Value( line.createDocumentLink() ) );
			// Keeps the first line, the one with 4 hours.
			edited = edited == null ? line : edited;
		}
		TestServer.save( grouping );

		edited.setValue( "Hours", new Value( 6.25 ) );
		// Notifying the change without saving the line is enough to recompute the grouping
		// position.
		edited.notifyChange( "Hours" );

		// The edited line counts as entered: 6.25 + 3 = 9.25.
		assertEquals( 9.25, application.getDocument( grouping.createDocumentLink() ).doubleValue( "HoursManual" ), 1e-9 );
	}
}
