package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ChangeInStockTest {

	/**
	 * The batch goes in through edit, the other fields through setValue; the change is returned
	 * unsaved so callers can save it or expect refusal.
	 */
	private static Document change( Application application, Document batch, String type, double quantity ) throws Exception {
		Document change = application.createDocument( "ChangeInStock" );
		change.edit( "Batch", new Value( batch.createDocumentLink() ) );
		change.setValue( "ChangeType", new Value( type ) );
		change.setValue( "Quantity", new Value( quantity ) );
		return change;
	}

	/** A change in stock adds to the batch's stock, an inventory booking sets it; the batch keeps the new stock. */
	@Test
	void changesSetTheBatchStock() throws Exception {
		Application application = TestServer.application();
		Document batch = application.createDocument( "Batch" );
		batch.setValue( "Stock", new Value( 10.0 ) );
		batch.save();
		// A change in stock adds: 10 + 5 = 15.
		change( application, batch, "change in stock", 5 ).save();
		assertEquals( 15.0, application.getDocument( batch.createDocumentLink() ).doubleValue( "Stock" ), 1e-9 );
		// An inventory booking replaces the stock: 15 becomes 4, not 19.
		change( application, batch, "inventory booking", 4 ).save();
		assertEquals( 4.0, application.getDocument( batch.createDocumentLink() ).doubleValue( "Stock" ), 1e-9 );
	}

	/** No change of zero, none that leaves the stock negative, none of a blocked batch. */
	@Test
	void refusedChanges() throws Exception {
		Application application = TestServer.application();
		Document batch = application.createDocument( "Batch" );
		batch.setValue( "Stock", new Value( 3.0 ) );
		batch.save();
		assertThrows( DatastoreException.class, change( application, batch, "change in stock", 0 )::save );
		// 3 - 4 would leave the stock at -1.
		assertThrows( DatastoreException.class, change( application, batch, "change in stock", -4 )::save );
		batch.setValue( "Blocked", new Value( true ) );
		batch.save();
		assertThrows( DatastoreException.class, change( application, batch, "change in stock", 1 )::save );
		// None of the three refused changes touched the stock.
		assertEquals( 3.0, application.getDocument( batch.createDocumentLink() ).doubleValue( "Stock" ), 1e-9 );
	}
}
