package de.norvovex.calendar.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamCalendarDatastoreTest {

	/** A "Visit" template as another factory of the host makes it: from Begin to Finish, for an Employee. */
	static class VisitTemplates extends TemplateFactory {
		VisitTemplates() {
			super( "Visit" );
		}

		@Override
		public Collection<DocumentTemplate> create() {
			// Field names must match those the config maps: Begin, Finish and Employee, plus
			// Subject for the caption.
			Document visit = new Document( (Application) null, "Visit" );
			visit.addValue( "Begin", (byte) 5 );
			visit.addValue( "Finish", (byte) 5 );
			visit.addValue( "Employee", (byte) 8 );
			visit.addValue( "Subject", (byte) 0 );
			return List.of( new DocumentBasedTemplate( visit, "Default", false ) );
		}
	}

	private static Document config;

	/** Visits shown in the team calendar from Begin to Finish for their Employee, with their Subject as text. */
	private static synchronized Document config( Application application ) throws Exception {
		// Both tests share this config. The factory is added and templates loaded only once;
		// synchronized keeps concurrent tests from doing it twice.
		if( config == null ) {
			// The factory must be registered before Templates.load, or the Visit template is
			// unknown when the config is saved.
			Templates.addFactory( new VisitTemplates() );
			Templates.load();
			config = new Document( application, "TeamCalendar2Type" );
			// This maps entry fields to Visit fields: Start from Begin, End from Finish, User from
			// Employee, and Caption from Subject.
			config.setValue( "Type", "Visit" );
			config.setValue( "Start", "Begin" );
			config.setValue( "End", "Finish" );
			config.setValue( "User", "Employee" );
			config.setValue( "Caption", "Subject" );
			config.setValue( "Color", "#00ff00" );
			config.save();
		}
		return config;
	}

	private static Document visit( Application application, Document employee, DateTime begin, DateTime finish, String subject ) throws Exception {
		Document visit = new Document( application, "Visit" );
		visit.setValue( "Begin", new Value( begin ) );
		visit.setValue( "Finish", new Value( finish ) );
		visit.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		visit.setValue( "Subject", subject );
		visit.save();
		return visit;
	}

	@Test
	void queryAnswersTheEntriesOfTheEmployeesInThePeriod() throws Exception {
		Application application = TestServer.application();
		config( application );
		Document anna = new Document( application, "Employee" );
		anna.saveQuietly();
		Document ben = new Document( application, "Employee" );
		ben.saveQuietly();
		// Of the three visits, only this one belongs to the queried employee and lies inside the
		// queried month. The others differ in month or employee.
		Document inPeriod = visit( application, anna, new DateTime( 2026, 3, 2 ), new DateTime( 2026, 3, 3 ), "Customer visit" );
		visit( application, anna, new DateTime( 2026, 4, 1 ), new DateTime( 2026, 4, 2 ), "Later" );
		visit( application, ben, new DateTime( 2026, 3, 2 ), new DateTime( 2026, 3, 3 ), "Other employee" );

		TeamCalendarDatastore datastore = TeamCalendarDatastore.getInstance( application );
		// getInstance answers the same datastore again for the same application.
		assertSame( datastore, TeamCalendarDatastore.getInstance( application ) );
		Query query = Query.create( false, "Entry" );
		query.add( Query.exp( "User", "=", new Value( anna.createDocumentLink() ) ) );
		query.add( Query.exp( "Start", ">=", new Value( new DateTime( 2026, 3, 1 ) ) ) );
		query.add( Query.exp( "End", "<=", new Value( new DateTime( 2026, 3, 31 ) ) ) );
		CollectionDocument entries = datastore.perform( query );

		// The single entry links back to its visit, takes Text from Subject and Color from the
		// config.
		assertEquals( 1, entries.getDocumentCount() );
		Document entry = entries.getDocument( 0 );
		assertEquals( inPeriod.createDocumentLink(), entry.documentLinkValue( "Link" ) );
		assertEquals( "Customer visit", entry.stringValue( "Text" ) );
		assertEquals( "#00ff00", entry.stringValue( "Color" ) );
		assertEquals( new DateTime( 2026, 3, 2 ), entry.dateValue( "Start" ) );
		assertEquals( new Value( anna.createDocumentLink() ), entry.collectionValue( "User" ).get( 0 ) );
	}

	@Test
	void insertedEntryIsStoredAsItsTypesDocument() throws Exception {
		Application application = TestServer.application();
		DocumentLink configLink = config( application ).createDocumentLink();
		Document carl = new Document( application, "Employee" );
		carl.saveQuietly();
		ValueList users = new ValueList();
		users.add( new Value( carl.createDocumentLink() ) );
		TeamCalendarDatastore datastore = TeamCalendarDatastore.getInstance( application );
		Document entry = datastore.createNewEntry( application, new DateTime( 2026, 5, 4 ).getTime(), new DateTime( 2026, 5, 5 ).getTime(), users );
		// Fields of the type's document are set on the entry with the type name as prefix, here
		// Visit_Subject for Subject.
		entry.setValue( "Type", "Visit" );
		entry.setValue( "Config", new Value( configLink ) );
		entry.setValue( "Visit_Subject", "Workshop" );

		// insertImpl stores a Visit built from the entry, with Begin taken from the entry's start,
		// and sets the entry's Link and Text.
		assertTrue( datastore.insertImpl( entry ) );

		Document visit = application.getDocument( entry.documentLinkValue( "Link" ) );
		assertEquals( "Workshop", visit.stringValue( "Subject" ) );
		assertEquals( new DateTime( 2026, 5, 4 ), visit.dateValue( "Begin" ) );
		assertEquals( "Workshop", entry.stringValue( "Text" ) );
		// The stored visit must then appear when the employee's entries are queried.
		Query query = Query.create( false, "Entry" );
		query.add( Query.exp( "User", "=", new Value( carl.createDocumentLink() ) ) );
		assertEquals( visit.createDocumentLink(), datastore.perform( query ).getDocument( 0 ).documentLinkValue( "Link" ) );
	}
}
