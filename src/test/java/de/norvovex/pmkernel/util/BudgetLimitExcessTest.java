package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BudgetLimitExcessTest {

	/** The project's jobs' estimated times plus the added hours are held against its BudgetLimit. */
	@Test
	void addedEstimatedTimePassingTheLimitIsReported() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "Number", new Value( "P-7" ) );
		project.setValue( "BudgetLimit", new Value( 100.0 ) );
		TestServer.save( project );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "EstimatedTime", new Value( 80.0 ) );
		TestServer.save( job );

		// 80 + 20 = 100 reaches the limit exactly, which is no excess, so the result is null.
		assertNull( ProjectUtils.getBudgetLimitExcess( project, 20 ) );
		// 80 + 25 = 105 is 5 over the limit of 100.
		BudgetLimitExcessInfo excess = ProjectUtils.getBudgetLimitExcess( project, 25 );
		assertEquals( 5.0, excess.budgetLimitExcess(), 1e-9 );
		assertEquals( "P-7", excess.projectNumber() );
		assertEquals( 100.0, excess.budgetLimit(), 1e-9 );
	}
}
