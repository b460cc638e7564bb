package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DeliveryNoteStatus;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_DeliveryNoteTest {

	/**
	 * The note sits under a new project below the top project. Its two lines, 100.004 and 50.0,
	 * add up to 150.004. Billing to the cent gives 150.00, and the 1e-9 tolerance rejects the
	 * unrounded sum.
	 */
	private static Document note( Application application, String description, String status ) throws Exception {
		Document note = saved( application, "DeliveryNote", "Description", description, "DeliveryNoteStatus", status,
			"Project", saved( application, "Project", "ParentProject", TestServer.topProject( application ) ) );
		for( double amount : new double[] { 100.004, 50.0 } ) {
			note.collectionValue( "DeliveryNoteLines" ).add( saved( application, "DeliveryNoteLine", "Description", "Work",
				"AmountExternal", amount, "DeliveryNote", note ).createDocumentLink() );
		}
		// Saved again so that the added line links are stored.
		TestServer.save( note );
		return note;
	}

	/** An invoice made of a delivery note takes over its lines and bills their sum to the cent. */
	@Test
	void newInvoiceTakesOverTheLines() throws Exception {
		Application application = TestServer.application();
		act( note( application, "Delivery 7", DeliveryNoteStatus.NO_DELIVERYNOTE.toString() ), "newInvoiceFromDeliveryNote" );

		// The invoice is found by the description it takes over from the note.
		Query query = Query.create( false, "InvoiceHeader" );
		query.add( "Description", "=", new Value( "Delivery 7" ) );
		CollectionDocument invoices = application.performQuery( query );
		assertEquals( 1, invoices.getDocumentCount() );
		assertEquals( 2, invoices.getDocument( 0 ).collectionValue( "InvoiceLines" ).size() );
		assertEquals( 150.0, invoices.getDocument( 0 ).doubleValue( "InvoiceAmount" ), 1e-9 );
	}

	/** A billed delivery note is not deleted: the user is told to cancel it first. */
	@Test
	void billedNoteIsNotDeleted() throws Exception {
		Application application = TestServer.application();
		Document note = note( application, "Delivery 8", DeliveryNoteStatus.BILLED.toString() );
		View view = act( note, "deleteDeliveryNote" );
		assertEquals( 1, view.getDialogs().size() );
		// The note still loads under the same id.
		assertEquals( note.getId(), application.getDocument( note.createDocumentLink() ).getId() );
	}
}
