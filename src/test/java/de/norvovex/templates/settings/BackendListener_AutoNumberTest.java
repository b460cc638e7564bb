package de.norvovex.templates.settings;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_AutoNumberTest {

	/** An auto number whose format can't be read is not stored; a readable one is. */
	@Test
	void unreadableFormatIsRefused() throws Exception {
		Application application = TestServer.application();
		Document autoNumber = application.createDocument( "AutoNumber" );
		// The ${YEAR placeholder is opened but never closed; the validity's comment says so.
		autoNumber.setValue( "NumberFormat", new Value( "P-${YEAR" ) );
		assertThrows( DatastoreException.class, autoNumber::save );
		assertTrue( autoNumber.getValidity().getComment().contains( "not closed" ) );

		// The same placeholder syntax, closed, passes and is stored.
		autoNumber.setValue( "NumberFormat", new Value( "P-${UID}" ) );
		autoNumber.save();
		assertTrue( application.getDefaultDatastore().contains( autoNumber.createDocumentLink() ) );
	}
}
