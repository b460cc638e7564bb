package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TransactionTest {

	/** A new transaction is dated today and takes the configured currency. */
	@Test
	void newTransactionIsDatedInTheConfiguredCurrency() throws Exception {
		Application application = TestServer.application();
		Document euro = application.createDocument( "Currency" );
		application.getDefaultDatastore().store( euro );
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		// Reuses a Config that may already exist, so there is one config holding the currency.
		Document config = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : new Document( application, "Config" );
		config.setValue( "Currency", euro.createDocumentLink() );
		application.getDefaultDatastore().store( config );
		DateTime today = new DateTime().dateOnly();
		Document transaction = application.createDocument( "Transaction" );
		transaction.save();
		Document stored = application.getDocument( transaction.createDocumentLink() );
		assertEquals( euro.createDocumentLink(), stored.documentLinkValue( "Currency" ) );
		// The stored Date carries no time of day, so it equals today's date part.
		assertEquals( today, stored.dateTimeValue( "Date" ) );
	}
}
