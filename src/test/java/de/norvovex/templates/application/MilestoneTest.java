package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class MilestoneTest {

	/** A milestone joins its project's list; closing it records a deadline and bills its share of the budget. */
	@Test
	void closingBillsTheMilestone() throws Exception {
		// Each save of the milestone runs its events, which keep the project's milestone list up
		// to date.
		Application application = TestServer.application();
		Document project = project( application );
		Document milestone = milestone( application, project );
		TestServer.save( milestone );
		assertTrue( application.getDocument( project.createDocumentLink() ).collectionValue( "Milestones" )
			.contains( new Value( milestone.createDocumentLink() ) ) );

		application.show( milestone );
		milestone.setValue( "MilestoneClosed", true );
		TestServer.save( milestone );

		Document stored = application.getDocument( milestone.createDocumentLink() );
		// Closing records exactly one deadline.
		assertEquals( 1, stored.collectionValue( "Deadlines" ).size() );
		Query query = Query.create( false, "InvoiceHeader" );
		query.add( "InvoiceHeader.Project", "=", new Value( project.createDocumentLink() ) );
		CollectionDocument invoices = application.performQuery( query );
		assertEquals( 1, invoices.getDocumentCount() );
		Document invoice = invoices.getDocument( 0 );
		Document line = application.getDocument( invoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		// 20 percent of the 10000 budget gives 2000 on the first invoice line.
		assertEquals( 2000.0, line.doubleValue( "AmountExternal" ) );

		// saved again closed, it is not billed twice
		TestServer.save( stored );
		assertEquals( 1, application.getDocument( milestone.createDocumentLink() ).collectionValue( "Deadlines" ).size() );
		assertEquals( 1, application.performQuery( query ).getDocumentCount() );

		// Deleting the milestone takes it off the project's list again.
		milestone.delete();
		assertFalse( application.getDocument( project.createDocumentLink() ).collectionValue( "Milestones" )
			.contains( new Value( milestone.createDocumentLink() ) ) );
	}

	/** With mail set as the closing action, the inform group gets a mail on a fixed price project. */
	@Test
	void closingMailsTheInformGroup() throws Exception {
		Application application = TestServer.application();
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Login", "milo" );
		application.getDefaultDatastore().store( employee );
		Document user = application.createDocument( "User" );
		user.setValue( "Login", "milo" );
		user.setValue( "Employee", employee.createDocumentLink() );
		application.getDefaultDatastore().store( user );
		// The group gets the user by id, and the role is stored under the group's id so the
		// settings can link to it.
		Group group = AccessUtils.assureGroup( application.getAccessManager(), application.getClientId(), "MilestoneInformed" );
		group.getUsers().add( Integer.valueOf( user.getId() ) );
		Document role = application.createDocument( "Role" );
		role.setId( String.valueOf( group.getId() ) );
		application.getDefaultDatastore().store( role );

		// The settings are shared, so the old values are kept here and put back in the finally
		// block for later tests.
		byte action = settings.getActionOnclosingMilestone();
		DocumentLink informGroup = settings.getInformGroup();
		settings.setActionOnclosingMilestone( (byte) 2 );
		settings.setInformGroup( new DocumentLink( role ) );
		Document milestone = milestone( application, project( application ) );
		try {
			milestone.setValue( "MilestoneClosed", true );
			Application milo = new Application( application, new User( user ) );
			// The lambda passed to handle can't throw a checked exception, so the failure is
			// caught inside and rethrown after handle returns.
			DatastoreException[] failed = new DatastoreException[1];
			milo.handle( () -> {
				try {
					TestServer.save( milestone );
				} catch( DatastoreException ex ) {
					failed[0] = ex;
				}
			} );
			if( failed[0] != null ) {
				throw failed[0];
			}
		} finally {
			settings.setActionOnclosingMilestone( action );
			settings.setInformGroup( informGroup );
		}

		Query query = Query.create( false, "Mail" );
		query.add( "Mail.Folder", "=", new Value( "OUTBOX" ) );
		CollectionDocument mails = application.performQuery( query );
		// The last outbox mail is taken as the one just sent, since the query does not filter by
		// milestone.
		Document mail = mails.getDocument( mails.getDocumentCount() - 1 );
		assertEquals( new Value( milestone.createDocumentLink() ), mail.collectionValue( "References" ).get( 0 ) );
		// The recipient is the employee's link as a string, not the user.
		assertEquals( new Value( employee.createDocumentLink().toString() ), mail.collectionValue( "Recipients" ).get( 0 ) );
	}

	/**
	 * Stores a fixed price project with a 10000 budget under the top project.
	 */
	private static Document project( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.setValue( "Budget", 10000.0 );
		project.setValue( "TypeCommision", "Festpreis" );
		project.setValue( "ParentProject", TestServer.topProject( application ).createDocumentLink() );
		application.getDefaultDatastore().store( project );
		return project;
	}

	/**
	 * Builds an open milestone worth 20 percent with nothing invoiced yet; it is not stored, so
	 * the caller chooses when its save events run.
	 */
	private static Document milestone( Application application, Document project ) throws Exception {
		Document milestone = application.createDocument( "Milestone" );
		milestone.setValue( "Project", project.createDocumentLink() );
		milestone.setValue( "Percentage", 20.0 );
		milestone.setValue( "InvoiceAmount", 0.0 );
		milestone.setValue( "MilestoneClosed", false );
		return milestone;
	}
}
