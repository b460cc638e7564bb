package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ProjectInvoiceDataTest {

	/** Two expense positions of one invoice plan may not share a document type. */
	@Test
	void expensePositionsShareNoDocumentType() throws Exception {
		Application application = TestServer.application();
		Document plan = plan( application, "Expense" );
		// An expense plan needs an accounting end and a creation date after it (see
		// ProjectInvoicePlanTest), so DocumentType is the only field left to be marked.
		plan.setValue( "AccountingEnd", new DateTime( 2026, 5, 31 ) );
		plan.setValue( "CreateInvoiceDate", new DateTime( 2026, 6, 1 ) );
		Document first = position( application, plan, "Expense", "Travel" );
		first.save();
		Document second = position( application, plan, "Expense", "Hotel" );
		second.save();
		// "Travel" is already a type of the first position, so this save must fail on DocumentType
		// alone.
		second.collectionValue( "DocumentType" ).add( new Value( "Travel" ) );
		assertThrows( DatastoreException.class, second::save );
		assertEquals( Set.of( "DocumentType" ), second.getValidity().getInvalidFields().keySet() );
	}

	/** Each position type requires its fields and fits only the invoice kinds that allow it. */
	@Test
	void positionTypeRules() throws Exception {
		Application application = TestServer.application();
		Document fixedPlan = plan( application, "Fixed" );
		// A Fixed position lacks Amount, Hours and Cost. A Partial one lacks Percent and does not
		// fit a Fixed plan. An Other one fits no Fixed plan either.
		assertEquals( Set.of( "Amount", "Hours", "Cost" ), invalidFields( position( application, fixedPlan, "Fixed" ) ) );
		assertEquals( Set.of( "Percent", "PositionType" ), invalidFields( position( application, fixedPlan, "Partial" ) ) );
		assertEquals( Set.of( "PositionType" ), invalidFields( position( application, fixedPlan, "Other" ) ) );
		Document fixed = position( application, fixedPlan, "Fixed" );
		fixed.setValue( "Amount", 1.0 );
		fixed.setValue( "Hours", 8.0 );
		fixed.setValue( "Cost", 800.0 );
		// save() succeeds below while Type ends up marked, so this finding does not block storing.
		fixed.setValue( "Type", "Ignored" );
		fixed.save();
		assertEquals( Set.of( "Type" ), fixed.getValidity().getInvalidFields().keySet() );
	}

	/**
	 * Stored at once so that positions can link to it.
	 */
	private static Document plan( Application application, String billingPeriod ) {
		Document plan = new Document( application, "ProjectInvoicePlan" );
		plan.setValue( "BillingPeriod", billingPeriod );
		application.getDefaultDatastore().store( plan );
		return plan;
	}

	/**
	 * Links both ways: the position points to the plan, and the plan lists the position. The plan
	 * is stored again each time, so it lists every position made so far. The position itself is
	 * not stored.
	 */
	private static Document position( Application application, Document plan, String type, String... documentTypes ) throws Exception {
		Document position = application.createDocument( "ProjectInvoiceData" );
		position.setValue( "PositionType", type );
		position.setValue( "Document", plan.createDocumentLink() );
		for( String documentType : documentTypes ) {
			position.collectionValue( "DocumentType" ).add( new Value( documentType ) );
		}
		plan.collectionValue( "ProjectInvoiceData" ).add( position.createDocumentLink() );
		application.getDefaultDatastore().store( plan );
		return position;
	}

	/**
	 * Validity is cleared first so findings of an earlier check don't carry over. The rules run by
	 * the event alone, without a save.
	 */
	private static Set<String> invalidFields( Document position ) throws Exception {
		position.setValidity( null );
		position.getApplication().fireTemplateEvent( position, "ValidityChecking" );
		return position.getValidity().getInvalidFields().keySet();
	}
}
