package de.norvovex.timedAction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class Plugin_ReminderTimetrackingConfirmationTest {

	/**
	 * Active and with an e-mail address, so only the tracking restriction decides whether a
	 * reminder is due.
	 */
	private static Document employee( Application application, String name, DateTime restriction ) {
		Document employee = new Document( application, "Employee" );
		employee.setValue( "Active", new Value( true ) );
		employee.setValue( "FirstName", new Value( "First" + name ) );
		employee.setValue( "Name", new Value( name ) );
		employee.setValue( "Email", new Value( name + "@example.org" ) );
		employee.setValue( "TrackingRestriction", new Value( restriction ) );
		application.getDefaultDatastore().store( employee );
		return employee;
	}

	/**
	 * The due timed action reminds the employee whose tracking is confirmed only before last month's
	 * end, and the manager of the employee's unit, internally and by e-mail; the mails reach the outbox.
	 */
	@Test
	void remindsLateEmployeesAndTheirUnitManagers() throws Exception {
		Application application = TestServer.application();
		// Three months back lies before last month's end, and as NextExecution it makes the action
		// due at once.
		DateTime longAgo = new DateTime();
		longAgo.add( Calendar.MONTH, -3 );
		// The manager is confirmed up to now, so the manager's mails come only from managing the
		// late employee's unit.
		Document manager = employee( application, "Boss", new DateTime() );
		Document late = employee( application, "Late", longAgo );
		Document unit = new Document( application, "Unit" );
		unit.getValue( "UnitManagers" ).collectionValue().add( manager.createDocumentLink() );
		application.getDefaultDatastore().store( unit );
		late.getValue( "Unit" ).collectionValue().add( unit.createDocumentLink() );
		application.getDefaultDatastore().store( late );

		Document action = new Document( application, "TimedAction" );
		action.setValue( "Option", new Value( "Plugin_ReminderTimetrackingConfirmation" ) );
		action.setValue( "NextExecution", new Value( longAgo ) );
		action.setValue( "MailSubject", new Value( "Time tracking" ) );
		// Filled from FirstName and Name, this reads "Hello FirstLate Late" below.
		action.setValue( "MailMessage", new Value( "Hello ${Vorname} ${Nachname}" ) );
		application.getDefaultDatastore().store( action );
		// The outbox is shared by all tests; only the mails added from here on count.
		int before = Server.getServer().getTimedActionManager().getOutbox().size();

		Server.getServer().getTimedActionManager().runDue();

		List<CollectedMails.Mail> sent = Server.getServer().getTimedActionManager().getOutbox();
		sent = sent.subList( before, sent.size() );
		List<String> recipients = sent.stream().map( mail -> mail.recipient.toString() ).collect( Collectors.toList() );
		// Filtered to these two people, as employees stored by other tests may be reminded too.
		// Per person the internal mail comes before the e-mail, and the employee before the
		// manager.
		assertEquals( List.of( "internal:0:" + late.createDocumentLink(), "email:0:" + late.createDocumentLink(),
			"internal:0:" + manager.createDocumentLink(), "email:0:" + manager.createDocumentLink() ),
			recipients.stream().filter( recipient -> recipient.contains( late.createDocumentLink().toString() )
				|| recipient.contains( manager.createDocumentLink().toString() ) ).collect( Collectors.toList() ) );
		CollectedMails.Mail first = sent.get( recipients.indexOf( "internal:0:" + late.createDocumentLink() ) );
		assertEquals( "Hello FirstLate Late", first.text );
		assertEquals( "Time tracking", first.subject );
	}

	/** A stored query chooses the employees; one of another document type reminds nobody. */
	@Test
	void storedQueryChoosesTheEmployees() throws Exception {
		Application application = TestServer.application();
		DateTime longAgo = new DateTime();
		longAgo.add( Calendar.MONTH, -3 );
		Document chosen = employee( application, "Chosen", longAgo );
		employee( application, "Other", longAgo );
		// One query keeps only Chosen; the other returns Project documents, which remind nobody.
		for( String[] query : new String[][] { { "Chosen ones", "Default.Employee : ( Name = 'Chosen' )" }, { "Projects", "Project" } } ) {
			Document stored = new Document( application, "IDQLQuery" );
			stored.setValue( "Name", new Value( query[0] ) );
			stored.setValue( "Query", new Value( query[1] ) );
			application.getDefaultDatastore().store( stored );
			Document action = new Document( application, "TimedAction" );
			action.setValue( "Option", new Value( "Plugin_ReminderTimetrackingConfirmation" ) );
			action.setValue( "NextExecution", new Value( longAgo ) );
			action.setValue( "Profiquery", new Value( query[0] ) );
			application.getDefaultDatastore().store( action );
		}
		int before = Server.getServer().getTimedActionManager().getOutbox().size();

		Server.getServer().getTimedActionManager().runDue();

		List<CollectedMails.Mail> sent = Server.getServer().getTimedActionManager().getOutbox();
		sent = sent.subList( before, sent.size() );
		// Two mails in all, the first internal to Chosen; Other lies outside the query.
		assertEquals( 2, sent.size() );
		assertEquals( "internal:0:" + chosen.createDocumentLink(), sent.get( 0 ).recipient.toString() );
	}
}
