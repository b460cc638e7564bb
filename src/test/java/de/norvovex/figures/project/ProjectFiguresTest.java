package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;
import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProjectFiguresTest {

	static Application application;
	static FiguresManager figures;
	static Document project;

	static Document save( String type, Object... values ) throws Exception {
		Document document = FigureTests.create( application, type, values );
		if( type.endsWith( "Header" ) ) {
			// given their amounts here, behind the listeners that sum them from their lines
			document.saveQuietly();
		} else {
			// Every other type goes through the full save, with its listeners.
			TestServer.save( document );
		}
		return document;
	}

	@BeforeAll
	static void documents() throws Exception {
		application = TestServer.application();
		figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// Every figure asked for below must be registered before the first query.
		for( AbstractProjectFigure figure : new AbstractProjectFigure[] { new OrderValueNetTrackedProject(),
			new OrderValueForecastProject(), new IncomingPaymentTrackedProject(), new IncomingPaymentAccruedProject(),
			new CompletionCalculatedProject(), new CompletionEmployeeEstimatedProject(), new JobTurnoverTrackedProject(),
			new JobTurnoverChargeableProject(), new EndTrackedProject(), new BudgetInternalTrackedProject(),
			new IncomingInvoiceIncludedProject(), new IncomingInvoiceOthersProject(), new CostMaterialTracked(), new CostOtherTracked(),
			new MiscCostAccountTrackedProject(), new MiscTurnoverChargeableProject() } ) {
			figures.register( figure );
		}
		project = save( "Project", "Name", "Depot", "Probability", 50.0 );
		Document subproject = save( "Project", "Name", "Depot gate", "ParentProject", project );
		// Net order value 1000 + the subproject's 500 = 1500; the cancelled 9000 is left out.
		save( "ConfirmationHeader", "Project", project, "ConfirmationStatus", "Signed", "ConfirmationDate", new DateTime( 2026, 1, 10 ),
			"Amount", 1000.0 );
		save( "ConfirmationHeader", "Project", project, "ConfirmationStatus", "Cancelled", "ConfirmationDate",
			new DateTime( 2026, 1, 11 ), "Amount", 9000.0 );
		// Signed in February, this 500 is the whole of month 2; flat, month 2 gives 0.
		save( "ConfirmationHeader", "Project", subproject, "ConfirmationStatus", "Signed", "ConfirmationDate",
			new DateTime( 2026, 2, 10 ), "Amount", 500.0 );
		save( "OfferHeader", "Project", project, "OfferDate", new DateTime( 2026, 2, 3 ), "Amount", 2000.0 );
		save( "OfferHeader", "Project", project, "OfferStatus", "Offer Included", "OfferDate", new DateTime( 2026, 2, 4 ), "Amount", 1000.0 );
		// 1190 due from January; the February payment of 700 leaves 1190 − 700 = 490 at the end of
		// February.
		Document invoice = save( "InvoiceHeader", "Project", project, "InvoiceStatus", "Billed", "InvoiceDate",
			new DateTime( 2026, 1, 20 ), "InvoiceTotal", 1190.0 );
		save( "Payment", "Invoice", invoice, "Date", new DateTime( 2026, 2, 15 ), "Receipt", 700.0 );
		// 40 matches ActualTime 4 of EstimatedTime 10; 50 matches 4 tracked of 4 + 4
		// TimeToCompletion.
		Document job = save( "Job", "Project", project, "EstimatedTime", 10.0, "ActualTime", 4.0, "TimeToCompletion", 4.0,
			"ExternalPrice", 100.0 );
		// January: 3 h × 100 = 300 tracked, 2 h × 100 = 200 chargeable; up to February 3 h × 100 =
		// 300 chargeable.
		save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 1, 12 ), "Time", 3.0, "AssessableTime", 2.0 );
		// The last booking, so February 5 is the project's end date.
		save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 2, 5 ), "Time", 1.0, "AssessableTime", 1.0 );
		// The span from January 1 to March 1 has 59 days, 31 of them in January: 590 × 31 / 59 =
		// 310.
		save( "Budget", "Project", project, "DateBegin", new DateTime( 2026, 1, 1 ), "DateEnd", new DateTime( 2026, 3, 1 ),
			"BudgetIntern", 590.0 );
		Document foreignInvoice = save( "ForeignInvoice", "InvoiceStatus", "Billed", "InvoiceDate", new DateTime( 2026, 1, 5 ) );
		// The "Included" line gives 50; the subproject's line without a status counts among the
		// others, 20.
		save( "ForeignInvoiceLine", "Invoice", foreignInvoice, "Project", project, "Status", "Included", "AmountExternal", 50.0 );
		save( "ForeignInvoiceLine", "Invoice", foreignInvoice, "Project", subproject, "AmountExternal", 20.0 );
		Document material = save( "Cost", "Cost", "Material" );
		Document office = save( "Cost", "Cost", "Office", "NotRelevantForFigures", "true" );
		ValueList materials = new ValueList();
		materials.add( new Value( material.createDocumentLink() ) );
		// Only "Material" is a material cost; "Office" falls to the other costs.
		application.getComponentOfType( Projectile.class ).getSettings().setMaterialCosts( materials );
		// Counts at "Amount" 80, not "AmountTotal" 95.2.
		save( "Receipt", "Project", subproject, "Cost", material, "Date", new DateTime( 2026, 1, 3 ), "Amount", 80.0, "AmountTotal", 95.2 );
		// Counts as an other cost, 20, but not on the cost account, which stays at 80 since its
		// cost type is not relevant for figures.
		save( "Receipt", "Project", project, "Cost", office, "Date", new DateTime( 2026, 1, 4 ), "Amount", 20.0, "AmountTotal", 23.8 );
	}

	private static Value figure( FigureId id, FigureRange range, int month, boolean flat ) {
		return FigureTests.figure( id, project, range, month, flat );
	}

	private static double total( FigureId id ) {
		return figure( id, FigureRange.TOTAL, 0, false ).doubleValue();
	}

	@Test
	void projectFiguresSumTheStoredDocumentsOfTheProjectAndItsSubprojects() {
		assertEquals( 1500.0, total( OrderValueNetTrackedProject.ID ) );
		assertEquals( 2500.0, total( OrderValueForecastProject.ID ) );
		assertEquals( 700.0, total( IncomingPaymentTrackedProject.ID ) );
		assertEquals( 40.0, total( CompletionCalculatedProject.ID ) );
		assertEquals( 50.0, total( CompletionEmployeeEstimatedProject.ID ) );
		assertEquals( 50.0, total( IncomingInvoiceIncludedProject.ID ) );
		assertEquals( 20.0, total( IncomingInvoiceOthersProject.ID ) );
		assertEquals( new DateTime( 2026, 2, 5 ).getTime(), figure( EndTrackedProject.ID, FigureRange.TOTAL, 1, false ).dateValue().getTime() );
	}

	@Test
	void aPeriodCountsWhatIsDatedInItAnAccumulatedFigureAllBeforeItsEnd() {
		assertEquals( 300.0, figure( JobTurnoverTrackedProject.ID, FigureRange.PERIOD, 1, false ).doubleValue() );
		assertEquals( 200.0, figure( JobTurnoverChargeableProject.ID, FigureRange.PERIOD, 1, false ).doubleValue() );
		assertEquals( 300.0, figure( JobTurnoverChargeableProject.ID, FigureRange.ACCUMULATED, 2, false ).doubleValue() );
		assertEquals( 500.0, figure( OrderValueNetTrackedProject.ID, FigureRange.PERIOD, 2, false ).doubleValue() );
		assertEquals( 0.0, figure( OrderValueNetTrackedProject.ID, FigureRange.PERIOD, 2, true ).doubleValue() );
	}

	@Test
	void miscCostsCountInTheGroupOfTheirCostTypeAndOnAccountsRelevantForFigures() {
		assertEquals( 80.0, total( CostMaterialTracked.ID ) );
		assertEquals( 20.0, total( CostOtherTracked.ID ) );
		assertEquals( 80.0, total( MiscCostAccountTrackedProject.ID ) );
		assertEquals( 189.0, total( MiscTurnoverChargeableProject.ID ), 0.001 );
	}

	@Test
	void paymentsDueAreTheInvoicesBilledLessThePaymentsReceivedUpToThePeriodsEnd() {
		assertEquals( 1190.0, figure( IncomingPaymentAccruedProject.ID, FigureRange.PERIOD, 1, false ).doubleValue() );
		assertEquals( 490.0, figure( IncomingPaymentAccruedProject.ID, FigureRange.PERIOD, 2, false ).doubleValue() );
	}

	@Test
	void aBudgetCountsInAPeriodByTheShareOfItsSpanInIt() {
		assertEquals( 310.0, figure( BudgetInternalTrackedProject.ID, FigureRange.PERIOD, 1, false ).doubleValue(), 0.01 );
		assertEquals( 590.0, total( BudgetInternalTrackedProject.ID ) );
	}
}
