package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobNumberCheckerTest {

	/** A job number used twice in a project is warned on; the same number in another project is not. */
	@Test
	void warnsOnANumberUsedTwiceInTheProject() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", null, null );
		Document other = saved( application, "Project", null, null );
		Document first = saved( application, "Job", "Project", project );
		first.setValue( "Number", new Value( "10" ) );
		TestServer.save( first );
		Document elsewhere = saved( application, "Job", "Project", other );
		elsewhere.setValue( "Number", new Value( "10" ) );
		TestServer.save( elsewhere );

		// No other job of this project has number 10, so no validity is set, although the first
		// project uses it.
		JobNumberChecker.getInstance( application, false ).checkJobNumber( elsewhere );
		assertNull( elsewhere.getValidity() );

		// Checked before it is stored, so the duplicate is found among the stored jobs.
		Document second = application.createDocument( "Job" );
		second.setValue( "Project", new Value( project.createDocumentLink() ) );
		second.setValue( "Number", new Value( "10" ) );
		JobNumberChecker.getInstance( application, true ).checkJobNumber( second );
		// Only the Number field is marked; ProcessNumber stays unmarked.
		assertTrue( second.getValidity().hasValidity( "Number" ) );
		assertFalse( second.getValidity().hasValidity( "ProcessNumber" ) );
	}
}
