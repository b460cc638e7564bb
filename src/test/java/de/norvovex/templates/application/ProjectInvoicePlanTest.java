package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ProjectInvoicePlanTest {

	/** A new plan of a project takes the project's planned begin and end as accounting period and dates. */
	@Test
	void newPlanTakesTheProjectsDates() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ProjectBeginDatePlanning", new DateTime( 2026, 1, 5 ) );
		project.setValue( "ProjectEndDatePlanning", new DateTime( 2026, 6, 30 ) );
		TestServer.save( project );
		Document plan = new Document( application, "ProjectInvoicePlan" );
		plan.setValue( "Project", project.createDocumentLink() );
		// Begin 2026-01-05 becomes AccountingBegin. End 2026-06-30 becomes both AccountingEnd and
		// InvoiceDate.
		application.fireTemplateEvent( plan, "AfterCreate" );
		assertEquals( new DateTime( 2026, 1, 5 ), plan.dateTimeValue( "AccountingBegin" ) );
		assertEquals( new DateTime( 2026, 6, 30 ), plan.dateTimeValue( "AccountingEnd" ) );
		assertEquals( new DateTime( 2026, 6, 30 ), plan.dateTimeValue( "InvoiceDate" ) );
		TestServer.save( plan );
	}

	/** The rules on dates, expense positions and the billing period each mark their field. */
	@Test
	void rulesMarkTheirFields() throws Exception {
		Application application = TestServer.application();
		Document late = plan( application, "Fixed" );
		// Creation on 05-02 after the invoice date of 05-01 marks only CreateInvoiceDate.
		late.setValue( "CreateInvoiceDate", new DateTime( 2026, 5, 2 ) );
		late.setValue( "InvoiceDate", new DateTime( 2026, 5, 1 ) );
		assertEquals( Set.of( "CreateInvoiceDate" ), invalidFields( late ) );

		Document expense = plan( application, "Expense", "Expense" );
		expense.setValue( "CreateInvoiceDate", new DateTime( 2026, 5, 2 ) );
		// With no accounting end, only the end is marked. The begin and the creation date are
		// checked once an end is set.
		assertEquals( Set.of( "AccountingEnd" ), invalidFields( expense ) );
		expense.setValue( "AccountingEnd", new DateTime( 2026, 5, 31 ) );
		// The creation date 05-02 lies before the accounting end 05-31. It stays marked after the
		// begin is set.
		assertEquals( Set.of( "AccountingBegin", "CreateInvoiceDate" ), invalidFields( expense ) );
		expense.setValue( "AccountingBegin", new DateTime( 2026, 4, 1 ) );
		expense.setValue( "AccountingEnd", new DateTime( 2026, 5, 31 ) );
		assertEquals( Set.of( "CreateInvoiceDate" ), invalidFields( expense ) );

		// A Partial plan may not hold a Closing position. A Closing plan may hold Closing and
		// Partial ones.
		assertEquals( Set.of( "BillingPeriod" ), invalidFields( plan( application, "Partial", "Closing" ) ) );
		assertEquals( Set.of(), invalidFields( plan( application, "Closing", "Closing", "Partial" ) ) );
		// A Partial position in a Fixed plan is refused on save.
		assertThrows( DatastoreException.class, () -> plan( application, "Fixed", "Partial" ).save() );
	}

	/**
	 * The plan is not stored. Its positions are stored stubs, so the plan's links resolve.
	 */
	private static Document plan( Application application, String billingPeriod, String... positionTypes ) throws Exception {
		Document plan = new Document( application, "ProjectInvoicePlan" );
		plan.setValue( "BillingPeriod", billingPeriod );
		ValueList positions = plan.collectionValue( "ProjectInvoiceData" );
		for( String type : positionTypes ) {
			Document position = new Document( application, "ProjectInvoiceDataStub" );
			position.setValue( "PositionType", type );
			application.getDefaultDatastore().store( position );
			positions.add( position.createDocumentLink() );
		}
		return plan;
	}

	private static Set<String> invalidFields( Document plan ) throws Exception {
		plan.setValidity( null );
		plan.getApplication().fireTemplateEvent( plan, "ValidityChecking" );
		// Validity can stay null when no rule marks a field, which counts as no invalid fields.
		return plan.getValidity() == null ? Set.of() : plan.getValidity().getInvalidFields().keySet();
	}
}
