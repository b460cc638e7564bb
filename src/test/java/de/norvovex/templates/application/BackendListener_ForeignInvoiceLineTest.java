package de.norvovex.templates.application;

import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ForeignInvoiceLineTest {

	/** A saved line gets its gross amount from its tax, and the order line it bills its costs and rest budget. */
	@Test
	void savingComputesGrossAndTheOrderLinesRestBudget() throws Exception {
		Application application = TestServer.application();
		// save takes the type, then field name and value pairs, and returns the stored document.
		Document tax = save( application, "ValueAddedTax", "TaxAmount", 19.0 );
		Document orderLine = save( application, "OrderLine", "AmountInternal", 500.0 );
		Document line = save( application, "ForeignInvoiceLine", "AmountInternal", 100.0, "ValueAddedTax", tax, "OrderLine", orderLine );

		// 100 plus 19 % tax: 100 × 1.19 = 119.
		assertEquals( 119.0, line.doubleValue( "AmountExternal" ), 0.001 );
		orderLine = application.getDocument( orderLine.createDocumentLink() );
		assertEquals( 100.0, orderLine.doubleValue( "InvoicedAmount" ), 0.001 );
		// 500 − 100 invoiced = 400 left.
		assertEquals( 400.0, orderLine.doubleValue( "RestBudget" ), 0.001 );
	}

	/** The lines of a project and supplier are warned of when they exceed the project's budgets for that supplier. */
	@Test
	void linesExceedingTheSuppliersBudgetAreWarnedOf() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document supplier = save( application, "CRMSupplier", "Name", "Steel Ltd" );
		Document invoice = save( application, "ForeignInvoice", "Supplier", supplier );
		// The budget belongs to this project and supplier; lines reach the supplier through their
		// invoice.
		save( application, "Budget", "Project", project, "Supplier", supplier, "BudgetIntern", 1000.0 );
		// 800 of the 1000 are already used.
		save( application, "ForeignInvoiceLine", "Project", project, "Invoice", invoice, "AmountInternal", 800.0 );

		Document line = application.createDocument( "ForeignInvoiceLine" );
		line.setValue( "Project", new Value( project.createDocumentLink() ) );
		line.setValue( "Invoice", new Value( invoice.createDocumentLink() ) );
		line.setValue( "AmountInternal", new Value( 300.0 ) );
		// 800 + 300 = 1100 passes the 1000; the save does not throw and only marks AmountInternal.
		line.save();
		assertTrue( line.getValidity().getInvalidFields().containsKey( "AmountInternal" ) );
		// Saved again at 200, the line replaces its 300 rather than adding: 800 + 200 = 1000,
		// which meets the budget without a warning.
		line.setValue( "AmountInternal", new Value( 200.0 ) );
		line.save();
		assertTrue( line.getValidity() == null || !line.getValidity().getInvalidFields().containsKey( "AmountInternal" ) );
	}
}
