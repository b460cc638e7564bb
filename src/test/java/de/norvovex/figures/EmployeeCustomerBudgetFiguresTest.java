package de.norvovex.figures;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.budget.BudgetInternalPlannedBudget;
import de.norvovex.figures.budget.CostEstimatedBudget;
import de.norvovex.figures.budget.CostTrackedBudget;
import de.norvovex.figures.customer.IncomingInvoiceTrackedCustomer;
import de.norvovex.figures.customer.SalesEstimatedCustomer;
import de.norvovex.figures.employee.AbsenceTrackedEmployee;
import de.norvovex.figures.employee.CostCenterFromContract;
import de.norvovex.figures.employee.CostCenterFromContract2;
import de.norvovex.figures.employee.CostTrackedEmployee;
import de.norvovex.figures.employee.TimeTrackedEmployee;
import de.norvovex.figures.employee.VacationEntitlementEndEmployee;
import de.norvovex.figures.employee.WorkCostTrackedEmployee;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The figures come from the start, which registers ProjectileFigures with the server's figures manager. */
class EmployeeCustomerBudgetFiguresTest {

	static Application application;
	static FiguresManager figures;
	static Document employee;

	static Document save( String type, Object... values ) throws Exception {
		return FigureTests.save( application, type, values );
	}

	static DateTime day( String date ) {
		// Dates are written day.month.year.
		return new DateTime( date, true );
	}

	static Value figure( FigureId id, Document document, FigureRange range, String from, String to ) {
		// For TOTAL the window strings are not read and may be null.
		FigureParam param = range == FigureRange.TOTAL ? BasicParam.total( document, false )
			: new BasicParam( document, range, TimeInterval.MONTHLY, day( from ).getTime(), day( to ).getTime(), false );
		return figures.getFigure( "0", id, param, new FigureAgeDefinition( 0 ), true ).getValue().getValue();
	}

	@BeforeAll
	static void boot() throws Exception {
		application = TestServer.application();
		figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// The branch "Figures" is also the employee's Filiale: 8 h a day, 5 days a week.
		save( "Calendar", "Filiale", "Figures", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		// The internal price of 30 prices the work: 6 h × 30 = 180.
		Document occupation = save( "Occupation", "HourlyPriceInternal", 30, "HourlyPriceProduction", 45 );
		// The contract covers 2025 only. Its cost center Sales differs from the employee's own
		// Service, so the tests can tell which one a figure took.
		Document contract = save( "EmployeeContract", "ContractBegin", day( "1.1.2025" ), "ContractEnd", day( "31.12.2025" ),
			"CostCenter", "Sales" );
		ValueList contracts = new ValueList();
		contracts.add( contract.createDocumentLink() );
		employee = save( "Employee", "Employee", "figures", "Login", "figures", "Name", "Figures", "Filiale", "Figures",
			"CostCenter", "Service", "Contracts", contracts );
		Document job = save( "Job", "Employee", employee, "Occupation", occupation, "EstimatedTime", 40,
			"BeginDatePlanning", day( "2.3.2026" ), "EndDatePlanning", day( "27.3.2026" ) );
		// There are 4 h in March and 2 h in April: March is 4, April is 2, and accumulated to
		// April's end is 6.
		save( DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", day( "3.3.2026" ), "Time", 4 );
		save( DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", day( "14.4.2026" ), "Time", 2 );
		// 30 vacation days are booked at the start of 2026.
		save( "EmployeeTimeAccountChange", "Employee", employee, "EmployeeTimeAccountChangeType", "Vacation",
			"BookingDate", day( "1.1.2026" ), "Amount", 30 );
		// One holiday in March leaves 29. The half day in April brings the total to 28.5.
		save( "WorkingTime", "Employee", employee, "Presence", "Holyday", "Date", day( "10.3.2026" ) );
		save( "WorkingTime", "Employee", employee, "Presence", "HalfVacation", "Date", day( "11.4.2026" ) );
		// This receipt of 25 adds to the work cost: 180 + 25 = 205.
		save( "Receipt", "Employee", employee, "Date", day( "5.3.2026" ), "Amount", 25 );
		save( "WorkingTime", "Employee", employee, "Presence", "Sickness", "Date", day( "20.3.2026" ), "Duration", 8 );
		// With these entries, the March absence must still come to 8 and the vacation left in
		// March to 29.
		save( "WorkingTime", "Employee", employee, "Presence", "AppliedForHoliday", "Date", day( "23.3.2026" ), "Duration", 8 );
	}

	/** Employee figures: its tracked hours, the cost of its jobs and expenses, its absences and its vacation left, by window. */
	@Test
	void employeeFiguresCoverItsOwnDocumentsAndJobs() {
		assertEquals( 4.0, figure( TimeTrackedEmployee.ID, employee, FigureRange.PERIOD, "1.3.2026", "31.3.2026" ).doubleValue() );
		assertEquals( 2.0, figure( TimeTrackedEmployee.ID, employee, FigureRange.PERIOD, "1.4.2026", "30.4.2026" ).doubleValue() );
		assertEquals( 6.0, figure( TimeTrackedEmployee.ID, employee, FigureRange.ACCUMULATED, "1.4.2026", "30.4.2026" ).doubleValue() );
		assertEquals( 6 * 30.0, figure( WorkCostTrackedEmployee.ID, employee, FigureRange.TOTAL, null, null ).doubleValue(), 1e-9 );
		assertEquals( 6 * 30.0 + 25, figure( CostTrackedEmployee.ID, employee, FigureRange.TOTAL, null, null ).doubleValue(), 1e-9 );
		assertEquals( 8.0, figure( AbsenceTrackedEmployee.ID, employee, FigureRange.PERIOD, "1.3.2026", "31.3.2026" ).doubleValue() );
		assertEquals( 29.0, figure( VacationEntitlementEndEmployee.ID, employee, FigureRange.PERIOD, "1.3.2026", "31.3.2026" ).doubleValue() );
		assertEquals( 28.5, figure( VacationEntitlementEndEmployee.ID, employee, FigureRange.TOTAL, null, null ).doubleValue() );
	}

	/** The first cost center variant needs a contract valid then; the second takes the last one begun. */
	@Test
	void costCenterComesFromTheContractFoundForTheWindow() {
		// June 2025 lies in the contract, so the answer is Sales.
		assertEquals( "Sales", figure( CostCenterFromContract.ID, employee, FigureRange.PERIOD, "1.6.2025", "30.6.2025" ).stringValue() );
		// No contract is valid in June 2026, so the employee's own cost center Service is
		// expected.
		assertEquals( "Service", figure( CostCenterFromContract.ID, employee, FigureRange.PERIOD, "1.6.2026", "30.6.2026" ).stringValue() );
		// The second variant takes the last contract begun, even though it has ended.
		assertEquals( "Sales", figure( CostCenterFromContract2.ID, employee, FigureRange.PERIOD, "1.6.2026", "30.6.2026" ).stringValue() );
	}

	/** A customer sums its main projects, each with its subprojects; sales are weighted with their probability. */
	@Test
	void customerFiguresSumItsProjectsAndPipelines() throws Exception {
		Document customer = save( "Customer", "Name", "Figures customer" );
		Document project = save( "Project", "Name", "Depot", "Customer", customer );
		// The subproject names the customer itself and also hangs under Depot. Its 20 must count
		// once: 100 + 20 = 120.
		Document subproject = save( "Project", "Name", "Depot roof", "ParentProject", project, "Customer", customer );
		Document invoice = save( "ForeignInvoice", "InvoiceStatus", "Billed", "InvoiceDate", day( "15.1.2026" ) );
		save( "ForeignInvoiceLine", "Invoice", invoice, "Project", project, "AmountExternal", 100.0 );
		save( "ForeignInvoiceLine", "Invoice", invoice, "Project", subproject, "AmountExternal", 20.0 );
		// Each sale is weighted with its probability: 1000 × 40 % + 500 × 10 % = 400 + 50 = 450.
		save( "SalesPipeline", "Customer", customer, "VolumeOfSales", 1000.0, "Probability", 40.0 );
		save( "SalesPipeline", "Customer", customer, "VolumeOfSales", 500.0, "Probability", 10.0 );
		assertEquals( 120.0, figure( IncomingInvoiceTrackedCustomer.ID, customer, FigureRange.TOTAL, null, null ).doubleValue() );
		assertEquals( 450.0, figure( SalesEstimatedCustomer.ID, customer, FigureRange.TOTAL, null, null ).doubleValue() );
	}

	/** A budget spreads its planned amount over its run; its tracked cost takes its receipts and foreign invoice line. */
	@Test
	void budgetFiguresSpreadThePlanAndTrackReceiptsAndInvoices() throws Exception {
		Document receipt = save( "Receipt", "Date", day( "5.2.2026" ), "Amount", 70.0 );
		Document invoice = save( "ForeignInvoice", "InvoiceStatus", "Billed", "InvoiceDate", day( "20.3.2026" ) );
		// The budget links this line; the line itself names no budget.
		Document line = save( "ForeignInvoiceLine", "Invoice", invoice, "AmountInternal", 50.0 );
		ValueList receipts = new ValueList();
		receipts.add( receipt.createDocumentLink() );
		Document budget = save( "Budget", "DateBegin", day( "1.2.2026" ), "DateEnd", day( "3.3.2026" ), "BudgetIntern", 300.0,
			"Receipts", receipts, "ForeignInvoiceLine", line );
		assertEquals( 300.0, figure( BudgetInternalPlannedBudget.ID, budget, FigureRange.TOTAL, null, null ).doubleValue() );
		// The run and this window are set so the window takes a third of the plan: 100 of 300.
		assertEquals( 100.0, figure( BudgetInternalPlannedBudget.ID, budget, FigureRange.PERIOD, "1.2.2026", "11.2.2026" ).doubleValue(), 1e-9 );
		// Only the receipt of 5 February falls in February; the invoice of 20 March does not.
		assertEquals( 70.0, figure( CostTrackedBudget.ID, budget, FigureRange.PERIOD, "1.2.2026", "28.2.2026" ).doubleValue() );
		// For the total, receipt and invoice line add up: 70 + 50 = 120.
		assertEquals( 120.0, figure( CostTrackedBudget.ID, budget, FigureRange.TOTAL, null, null ).doubleValue() );
		assertEquals( 300.0, figure( CostEstimatedBudget.ID, budget, FigureRange.TOTAL, null, null ).doubleValue() );
	}
}
