package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TaxedDocumentsTest {

	/** The configured country with 19 % valid now (an older 16 %, a coming 25 %); answers the link of the 19 %. */
	static DocumentLink configuredTax( Application application, String country ) throws Exception {
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		Document config = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : application.createDocument( "Config" );
		config.setValue( "Country", new Value( country ) );
		config.save();
		DocumentLink now = null;
		for( Object[] rate : new Object[][] { { 16.0, 2001 }, { 19.0, 2007 }, { 25.0, 2999 } } ) {
			Document tax = new Document( application, "ValueAddedTax" );
			tax.setValue( "Country", new Value( country ) );
			tax.setValue( "TaxAmount", new Value( (Double) rate[0] ) );
			tax.setValue( "ValidFrom", new Value( new DateTime( (Integer) rate[1], 1, 1 ) ) );
			application.getDefaultDatastore().store( tax );
			// Exact comparison holds because 19.0 was put in as a literal.
			if( (Double) rate[0] == 19.0 ) {
				now = tax.createDocumentLink();
			}
		}
		return now;
	}

	/** A new anticipated invoice takes the tax valid now; its total follows the net, its net a changed total. */
	@Test
	void anticipatedInvoiceAmountsFollowTheTax() throws Exception {
		Application application = TestServer.application();
		DocumentLink tax = configuredTax( application, "XT" );
		Document invoice = application.createDocument( "AnticipatedInvoice" );
		// The tax is already filled in when the document is created, before any save.
		assertEquals( tax, invoice.documentLinkValue( "ValueAddedTax" ) );
		invoice.setValue( "Amount", new Value( 100.0 ) );
		invoice.save();
		// 100 net plus 19 % gives 119.
		assertEquals( 119.0, application.getDocument( invoice.createDocumentLink() ).doubleValue( "AmountTotal" ), 1e-9 );

		invoice.setValue( "AmountTotal", new Value( 238.0 ) );
		invoice.save();
		// A total of 238 changed by hand gives 238 / 1.19 = 200 net.
		assertEquals( 200.0, application.getDocument( invoice.createDocumentLink() ).doubleValue( "Amount" ), 1e-9 );
	}

	/** The amounts of a cashed-up anticipated invoice can't be changed. */
	@Test
	void cashedUpInvoiceKeepsItsAmounts() throws Exception {
		Application application = TestServer.application();
		Document invoice = application.createDocument( "AnticipatedInvoice" );
		invoice.setValue( "Amount", new Value( 100.0 ) );
		invoice.setValue( "CashUp", new Value( true ) );
		// Refused even on the first save: CashUp alone locks the amounts.
		assertThrows( DatastoreException.class, invoice::save );
		assertTrue( invoice.getValidity().getInvalidFields().containsKey( "Amount" ) );
	}

	/** A new cost type takes the tax valid now; the cost type "Projektkosten" can't be deleted. */
	@Test
	void costTypeTaxAndTheVitalOne() throws Exception {
		Application application = TestServer.application();
		DocumentLink tax = configuredTax( application, "XU" );
		Document cost = application.createDocument( "Cost" );
		assertEquals( tax, cost.documentLinkValue( "ValueAddedTax" ) );
		cost.setValue( "Cost", new Value( "Projektkosten" ) );
		cost.save();
		assertThrows( DatastoreException.class, cost::delete );
		// The refused delete leaves the document in the datastore.
		assertTrue( application.getDefaultDatastore().contains( cost.createDocumentLink() ) );
	}
}
