package de.norvovex.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import org.junit.jupiter.api.Test;

class StartTest {

	/** A save runs through the dispatch into the template's backend listener and is stored. */
	@Test
	void saveRunsThroughTheTemplatesListener() throws Exception {
		Application application = TestServer.application();
		Document document = application.createDocument( "ARFDocument" );
		document.setValue( "Name", new Value( "first" ) );
		// The document is read back through its link, so the value must have reached the store,
		// not only the object in memory.
		document.save();
		assertEquals( "first", application.getDocument( document.createDocumentLink() ).stringValue( "Name" ) );
	}
}
