package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TransactionTest {

	/** A new transaction is dated now and takes the configured currency. */
	@Test
	void newTransactionIsDatedInTheConfiguredCurrency() throws Exception {
		Application application = TestServer.application();
		Document euro = application.createDocument( "Currency" );
		application.getDefaultDatastore().store( euro );
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		Document config = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : new Document( application, "Config" );
		config.setValue( "Currency", euro.createDocumentLink() );
		application.getDefaultDatastore().store( config );
		long before = System.currentTimeMillis();
		Document transaction = application.createDocument( "Transaction" );
		transaction.save();
		Document stored = application.getDocument( transaction.createDocumentLink() );
		assertEquals( euro.createDocumentLink(), stored.documentLinkValue( "Currency" ) );
		assertTrue( stored.dateTimeValue( "Date" ).getDate().getTime() >= before );
	}
}
