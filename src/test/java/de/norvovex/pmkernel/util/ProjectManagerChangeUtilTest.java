package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProjectManagerChangeUtilTest {

	/** The new project leader's user gets a mail in the outbox, to its inbox and address, linking the project. */
	@Test
	void theNewLeaderIsMailed() throws Exception {
		Application application = TestServer.application();
		Document leader = application.createDocument( "Employee" );
		// This field and the user's "Login" hold the same text, so the recipient check below can't
		// tell which of them was used.
		leader.setValue( "Employee", "leader-mail" );
		leader.setValue( "Email", "leader@example.org" );
		leader.saveQuietly();
		Document user = application.createDocument( "User" );
		user.setValue( "Login", "leader-mail" );
		user.setValue( "Employee", leader.createDocumentLink() );
		user.saveQuietly();
		Document project = application.createDocument( "Project" );
		project.setValue( "Number", "M-1" );
		project.setValue( "Description", "Mailed" );
		project.saveQuietly();

		ProjectManagerChangeUtil.sendMail( leader.createDocumentLink(), project, "ProjectLeader" );

		Query query = Query.create( false, "Mail" );
		// The subject is "Projekt", the project's "Number" and its "Description", joined by
		// spaces.
		query.add( Query.exp( "Subject", "=", new Value( "Projekt M-1 Mailed" ) ) );
		CollectionDocument mails = application.performQuery( query );
		// Exactly one mail is expected, so the subject and therefore the number must be unique to
		// this test.
		assertEquals( 1, mails.getDocumentCount() );
		Document mail = mails.getDocument( 0 );
		assertEquals( "OUTBOX", mail.stringValue( "Folder" ) );
		assertTrue( mail.collectionValue( "Recipients" ).contains( new Value( "leader@example.org" ) ) );
		assertTrue( mail.collectionValue( "Recipients" ).contains( new Value( "leader-mail" ) ) );
		assertTrue( mail.collectionValue( "References" ).contains( new Value( project.createDocumentLink() ) ) );
	}
}
