package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class DefaultHandlingTest {

	/** Templates whose listeners add nothing, or only the generic validation, save and delete as they are. */
	@Test
	void plainTemplatesSaveAndDelete() throws Exception {
		Application application = TestServer.application();
		for( String type : new String[] { "JobModule", "Program", "MeasureProtocol", "SurchargeAgreement" } ) {
			Document document = application.createDocument( type );
			// Name is set so the read-back proves the document was stored as given.
			document.setValue( "Name", new Value( type ) );
			document.save();
			assertEquals( type, application.getDocument( document.createDocumentLink() ).stringValue( "Name" ) );
			// Each document must also delete without a listener refusing it.
			document.delete();
		}
	}
}
