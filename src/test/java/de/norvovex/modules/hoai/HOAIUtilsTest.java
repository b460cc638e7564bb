package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class HOAIUtilsTest {

	/** A job of a HOAI project counts as HOAI, a job of another project and a job without project do not. */
	@Test
	void jobOfAHOAIProjectIsHOAI() throws Exception {
		Application application = TestServer.application();
		Document hoai = application.createDocument( "Project" );
		hoai.setValue( "TypeOfProject", new Value( HOAIUtils.HOAI ) );
		// The projects are stored so the job's link to them can be loaded.
		application.getDefaultDatastore().store( hoai );
		Document plain = application.createDocument( "Project" );
		application.getDefaultDatastore().store( plain );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( hoai.createDocumentLink() ) );

		assertTrue( HOAIUtils.isHOAIProjectORLinkToProject( job ) );
		// A HOAI project itself counts as HOAI, not only a job linked to one.
		assertTrue( HOAIUtils.isHOAIProjectORLinkToProject( hoai ) );
		job.setValue( "Project", new Value( plain.createDocumentLink() ) );
		assertFalse( HOAIUtils.isHOAIProjectORLinkToProject( job ) );
		// An empty link is taken as not HOAI; it does not fail.
		job.setValue( "Project", new Value() );
		assertFalse( HOAIUtils.isHOAIProjectORLinkToProject( job ) );
	}
}
