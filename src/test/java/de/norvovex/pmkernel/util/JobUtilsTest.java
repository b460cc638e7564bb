package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobUtilsTest {

	/** A job named as Source of an offer line is kept; another job is not. */
	@Test
	void jobOfAnOfferLineIsKept() throws Exception {
		Application application = TestServer.application();
		Document offered = application.createDocument( "Job" );
		offered.save();
		Document free = application.createDocument( "Job" );
		free.save();
		Document line = application.createDocument( "OfferLine" );
		line.setValue( "Source", new Value( offered.createDocumentLink() ) );
		// Stored directly in the datastore; the job is kept only because this line names it as
		// "Source".
		application.getDefaultDatastore().store( line );

		assertTrue( JobUtils.keepJobOffered( application, offered ) );
		assertFalse( JobUtils.keepJobOffered( application, free ) );
	}
}
