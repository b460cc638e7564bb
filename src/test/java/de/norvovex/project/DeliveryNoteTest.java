package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class DeliveryNoteTest {

	/** A delivery note's lines keep the places of its list; a line that can't be read stays as an empty place. */
	@Test
	void linesKeepTheirPlaces() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", null, null );
		Document note = saved( application, "DeliveryNote", "Project", project );
		Document line = saved( application, "DeliveryNoteLine", "DeliveryNote", note );
		// A link to a line that doesn't exist, placed first.
		note.collectionValue( "DeliveryNoteLines" ).add( new DocumentLink( "DeliveryNoteLine", "gone" ) );
		note.collectionValue( "DeliveryNoteLines" ).add( line.createDocumentLink() );
		TestServer.save( note );

		CollectionDocument lines = new DeliveryNote( note ).getLines();

		assertEquals( 2, lines.getDocumentCount() );
		// That line stays as a null at its index instead of being dropped, so indexes match
		// "DeliveryNoteLines".
		assertNull( lines.getDocument( 0 ) );
		assertEquals( line.getId(), lines.getDocument( 1 ).getId() );
		assertEquals( project.getId(), new DeliveryNote( note ).getProject().getDocument().getId() );
	}

	/** An anticipated invoice whose cost link points nowhere has no cost, and the failure is logged. */
	@Test
	void anticipatedInvoiceWithABrokenCostLink() throws Exception {
		Application application = TestServer.application();
		Document invoice = application.createDocument( "AnticipatedInvoice" );
		// The invoice is never saved; only its link to a line that doesn't exist matters.
		invoice.setValue( "Cost", new Value( new DocumentLink( "Cost", "gone" ) ) );
		// Other tests log too, so only growth of the log is checked.
		int logged = application.getLogged().size();

		assertNull( new AnticipatedInvoice( invoice ).getCost() );
		assertTrue( application.getLogged().size() > logged );
	}
}
