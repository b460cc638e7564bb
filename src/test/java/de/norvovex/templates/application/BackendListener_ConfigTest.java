package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ConfigTest {

	/** The config saved last, inserted or updated, is the one the Projectile component answers (one config is left at the end). */
	@Test
	void savedConfigBecomesTheComponentsConfig() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		// A stored config is reused if there is one, so the test also holds when the datastore
		// already has a config.
		Document first = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : application.createDocument( "Config" );
		first.setValue( "Currency", new DocumentLink( "Currency", "EUR" ) );
		first.save();
		Document second = application.createDocument( "Config" );
		second.setValue( "Currency", new DocumentLink( "Currency", "CHF" ) );
		second.save();
		// The config saved last, CHF, is the one answered.
		assertEquals( "CHF", projectile.getConfig().getCurrency().getId() );

		// Saving the first again makes EUR current; deleting the second then leaves one config.
		first.save();
		second.delete();
		assertEquals( "EUR", projectile.getConfig().getCurrency().getId() );
	}
}
