package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class SFGMDocumentUtilsTest {

	/** A measure inside the linked project's tolerances is ok, one outside or unmeasured is not. */
	@Test
	void setsOkFieldsAgainstTheProjectsTolerances() throws Exception {
		Application application = TestServer.application();
		// The project is built with the constructor and stored directly; the sample is never
		// stored, and setOkFields writes its flags in memory.
		Document project = new Document( application, "Project" );
		project.setValue( "HoleAppend", new Value( 10.0 ) );
		project.setValue( "TolHPApp", new Value( 0.2 ) );
		project.setValue( "WOTolHPApp", new Value( 0.1 ) );
		project.setValue( "TBEM", new Value( 10.0 ) );
		project.setValue( "TolEM", new Value( 0.2 ) );
		application.getDefaultDatastore().store( project );
		Document sample = new Document( application, "Sample" );
		sample.setValue( "Project", new Value( project.createDocumentLink() ) );
		sample.setValue( "A1Bracelet", new Value( 9.9 ) );
		// Both nominals are 10.0; 9.9 is 0.1 below, and 10.3 is 0.3 above, outside every tolerance
		// set here.
		sample.setValue( "B1Bracelet", new Value( 10.3 ) );

		new SFGMDocumentUtils( sample ).setOkFields();

		assertTrue( sample.booleanValue( "A1BraceletOK" ) );
		assertFalse( sample.booleanValue( "B1BraceletOK" ) );
		// A measure that was never set gives false, not an empty flag.
		assertFalse( sample.booleanValue( "A2BraceletOK" ) );
	}
}
