package de.norvovex.modules.datev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class DatevEarningsAccountsTest {

	/** The source's own account comes first, then its project's; without either there is none. */
	@Test
	void theAccountComesFromTheSourceOrItsProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.saveQuietly();
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.saveQuietly();
		// Neither the job nor its project has an account.
		assertNull( DatevEarningsAccounts.getEarningsAccount( job, null, application ) );

		project.setValue( "EarningsAccount", "8400" );
		project.saveQuietly();
		assertEquals( "8400", DatevEarningsAccounts.getEarningsAccount( job, null, application ).stringValue() );

		// Set on the job but not saved, it still wins over the project's "8400": the account is
		// read from the document passed.
		job.setValue( "EarningsAccount", "8300" );
		assertEquals( "8300", DatevEarningsAccounts.getEarningsAccount( job, null, application ).stringValue() );
	}
}
