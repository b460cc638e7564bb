package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Tests of the budget limit listener: taken defaults, rights and refusals.
 */
class BackendListener_BudgetLimitTest {

	/**
	 * Stored directly to the datastore, planned from 1 January of fromYear to 31 December of
	 * toYear.
	 */
	private static Document project( Application application, int fromYear, int toYear ) {
		Document project = new Document( application, "Project" );
		project.setValue( "ProjectBeginDatePlanning", new Value( new DateTime( fromYear, 1, 1 ) ) );
		project.setValue( "ProjectEndDatePlanning", new Value( new DateTime( toYear, 12, 31 ) ) );
		application.getDefaultDatastore().store( project );
		return project;
	}

	/** A new limit is dated, takes its project's planned period and is stored with the project's rights. */
	@Test
	void limitTakesItsProjectsPeriodAndRights() throws Exception {
		Application application = TestServer.application();
		Document project = project( application, 2030, 2031 );
		Document limit = application.createDocument( "BudgetLimit" );
		// DatePrimary is filled when the limit is created.
		assertNotNull( limit.dateTimeValue( "DatePrimary" ) );
		// edit fires the listener, which copies the project's planned begin, here 1 January 2030.
		limit.edit( "Project", new Value( project.createDocumentLink() ) );
		assertEquals( new DateTime( 2030, 1, 1 ), limit.dateTimeValue( "DateBegin" ) );
		limit.save();
		Document stored = application.getDocument( limit.createDocumentLink() );
		// The stored rights' relatives are the project's first access id.
		assertEquals( application.getComponentOfType( Projectile.class ).getAccessIDs( project )[0],
			stored.getAccessRights().getRelatives() );
	}

	/** Limits of a project don't overlap, begin before they end, and primary amounts name their employee. */
	@Test
	void limitRules() throws Exception {
		Application application = TestServer.application();
		Document project = project( application, 2040, 2040 );
		Document first = application.createDocument( "BudgetLimit" );
		first.edit( "Project", new Value( project.createDocumentLink() ) );
		// The first limit takes the project's whole year 2040.
		first.save();

		Document overlapping = application.createDocument( "BudgetLimit" );
		overlapping.setValue( "Project", project.createDocumentLink() );
		// Begins inside the first limit's 2040, so it overlaps it.
		overlapping.setValue( "DateBegin", new Value( new DateTime( 2040, 6, 1 ) ) );
		overlapping.setValue( "DateEnd", new Value( new DateTime( 2041, 6, 1 ) ) );
		assertThrows( DatastoreException.class, overlapping::save );
		assertTrue( overlapping.getValidity().getInvalidFields().containsKey( "DateBegin" ) );

		// A limit with no project; it begins after it ends and has an internal amount without an
		// employee.
		Document reversed = application.createDocument( "BudgetLimit" );
		reversed.setValue( "DateBegin", new Value( new DateTime( 2050, 2, 1 ) ) );
		reversed.setValue( "DateEnd", new Value( new DateTime( 2050, 1, 1 ) ) );
		reversed.setValue( "InternalJobCosts", new Value( 500.0 ) );
		assertThrows( DatastoreException.class, reversed::save );
		assertTrue( reversed.getValidity().getInvalidFields().containsKey( "DateBegin" ) );
		assertTrue( reversed.getValidity().getInvalidFields().containsKey( "EmployeePrimary" ) );
	}
}
