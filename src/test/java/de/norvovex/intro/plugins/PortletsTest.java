package de.norvovex.intro.plugins;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.portal.PortalView;
import com.infodesire.v20.gui.portal.PortletConfig;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PortletsTest {

	static Application server;
	static Application annsApplication;
	static Document ann;
	static Document bob;

	/**
	 * Stores a document of the type with the given fields, passed as name/value pairs. A Document
	 * value is stored as a link to it, a DateTime or Boolean as itself, and anything else must be
	 * a String. An odd number of values fails on the last name.
	 */
	static Document save( String type, Object... values ) throws Exception {
		Document document = new Document( server, type );
		for( int i = 0; i < values.length; i += 2 ) {
			Object value = values[i + 1];
			document.setValue( (String) values[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof DateTime ? new Value( (DateTime) value ) : value instanceof Boolean ? new Value( (Boolean) value )
				: new Value( (String) value ) );
		}
		TestServer.save( document );
		return document;
	}

	/**
	 * A date the given number of days from now, moved on by 12 hours.
	 */
	static DateTime inDays( int days ) {
		DateTime date = new DateTime();
		date.setMidnight( false );
		date.add( Calendar.HOUR_OF_DAY, 12 );
		date.add( Calendar.DAY_OF_MONTH, days );
		return date;
	}

	@BeforeAll
	static void users() throws Exception {
		server = TestServer.application();
		// Only Ann has the Filiale "North-portlet", the one the holiday in the schedule test is
		// saved with.
		ann = save( "Employee", "Name", "Ann", "Employee", "ann.portlet", "FirstName", "ann.portlet", "Login", "ann.portlet", "Filiale", "North-portlet" );
		bob = save( "Employee", "Name", "Bob", "Employee", "bob.portlet", "FirstName", "bob.portlet", "Login", "bob.portlet" );
		// The portlets run in an application of the User whose Login matches Ann's, so "my" means
		// Ann.
		Query user = Query.create( false, "User" );
		user.add( "Login", "=", new Value( "ann.portlet" ) );
		annsApplication = new Application( server, new User( server.performQuery( user ).getDocument( 0 ) ) );
	}

	/**
	 * Refreshes first, so the list reflects the documents saved since the portlet was made.
	 * Answers the links in the order of its "List".
	 */
	private static List<DocumentLink> shown( com.infodesire.v20.intro.my.impl.ListPortlet portlet ) {
		portlet.refresh();
		List<DocumentLink> links = new ArrayList<>();
		for( Value value : portlet.getDocument().collectionValue( "List" ) ) {
			links.add( value.documentLinkValue() );
		}
		return links;
	}

	/**
	 * Saves the document again, so the added link is stored.
	 */
	private static void addTo( Document document, String field, Document linked ) throws Exception {
		ValueList list = document.collectionValue( field );
		list.add( linked.createDocumentLink() );
		TestServer.save( document );
	}

	@Test
	void myProjectsAreTheTopProjectsIManage() throws Exception {
		Document mine = save( "Project", "Name", "Mine" );
		addTo( mine, "ProjectManagers", ann );
		Document sub = save( "Project", "Name", "Sub", "ParentProject", mine );
		addTo( sub, "ProjectManagers", ann );
		Document others = save( "Project", "Name", "Others" );
		addTo( others, "ProjectManagers", bob );

		List<DocumentLink> shown = shown( new MyProjectsPortlet( annsApplication, new PortalView(), new PortletConfig() ) );

		// Only "Mine" is shown: "Sub" is Ann's too but has a parent project, and "Others" is
		// Bob's.
		assertEquals( List.of( mine.createDocumentLink() ), shown );
	}

	@Test
	void myScheduleListsTheNextSevenDaysByDate() throws Exception {
		Document holiday = save( "Holyday", "Filiale", "North-portlet", "DateBegin", inDays( 5 ) );
		Document milestone = save( "Milestone", "Employee", ann, "Date", inDays( 4 ), "MilestoneClosed", false );
		save( "Milestone", "Employee", ann, "Date", inDays( 3 ), "MilestoneClosed", true );
		Document absence = save( "WorkingTime", "Employee", ann, "Date", inDays( 3 ), "Presence", "Sickness" );
		save( "WorkingTime", "Employee", ann, "Date", inDays( 2 ), "Presence", "Present" );
		Document entry = save( "TimeEntry", "Date", inDays( 2 ) );
		addTo( entry, "Users", ann );
		Document action = save( "Action", "Employee", ann, "Date", inDays( 1 ) );
		save( "Action", "Employee", bob, "Date", inDays( 1 ) );
		save( "Action", "Employee", ann, "Date", inDays( 9 ) );

		// Left out are the closed milestone, the "Present" working time, Bob's action and Ann's
		// action 9 days ahead.
		List<DocumentLink> shown = shown( new MySchedulePortlet( annsApplication, new PortalView(), new PortletConfig() ) );

		// In date order: action day 1, time entry day 2, sickness day 3, milestone day 4, holiday
		// day 5.
		assertEquals( List.of( action.createDocumentLink(), entry.createDocumentLink(), absence.createDocumentLink(),
			milestone.createDocumentLink(), holiday.createDocumentLink() ), shown );
	}
}
