package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PrintCirculationTest {

	/** A new circulation moves its sample's reprint date to the circulation start; a sample without one keeps none. */
	@Test
	void sampleReprintDateMovesToTheStart() throws Exception {
		Application application = TestServer.application();
		Document sample = application.createDocument( "ProjectSample" );
		sample.setValue( "DateReprint", new Value( new DateTime( 2026, 1, 1 ) ) );
		sample.save();
		Document bare = application.createDocument( "ProjectSample" );
		bare.save();
		// Both samples get a circulation from 4 May; only the one that has a reprint date changes.
		for( Document linked : new Document[] { sample, bare } ) {
			Document circulation = application.createDocument( "PrintCirculation" );
			circulation.setValue( "ProjectSample", new Value( linked.createDocumentLink() ) );
			circulation.setValue( "FromDate", new Value( new DateTime( 2026, 5, 4 ) ) );
			circulation.save();
		}
		assertEquals( new DateTime( 2026, 5, 4 ), application.getDocument( sample.createDocumentLink() ).dateTimeValue( "DateReprint" ) );
		// A sample without a reprint date keeps none instead of getting the start.
		assertTrue( application.getDocument( bare.createDocumentLink() ).getValue( "DateReprint" ).isNull() );
	}
}
