/*
 * Tests the cost-account figure of a project by storing jobs, tracked hours, receipts, direct
 * costs and foreign invoice lines for one project and asking the figures manager for its value.
 * Each test builds its own data, registers a fresh figure instance and sets the third-party effort
 * in the settings before the figure is asked for, since the expected sums depend on it. The sums
 * show which amount of each document counts: the production or the internal hourly price of the
 * occupation, a receipt's Amount rather than its AmountTotal, and a foreign invoice line's
 * AmountInternal rather than its AmountExternal.
 */
package de.norvovex.figures.project;

import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class CostAccountTrackedProjectTest {

	/**
	 * Answers the figure's value over BasicParam.total of the project rather than over one period,
	 * so these tests need build no period bounds.
	 */
	private static double total( FiguresManager figures, Document project ) throws Exception {
		return figures.getFigure( "0", CostAccountTrackedProject.ID, BasicParam.total( project, false ), new FigureAgeDefinition( 0 ), true )
			.getValue().getValue().doubleValue();
	}

	/**
	 * The cost account of a project adds the full cost of its jobs' tracked hours, its receipts
	 * outside travels, its direct costs and its foreign invoice lines of the period.
	 */
	@Test
	void costAccountAddsJobsReceiptsDirectCostsAndForeignInvoices() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new CostAccountTrackedProject() );
		save( application, "Calendar", "Filiale", "CostAccount", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		Document occupation = save( application, "Occupation", "HourlyPriceInternal", 30, "HourlyPriceProduction", 45 );
		Document employee = save( application, "Employee", "Employee", "costAccount", "Login", "costAccount", "Name", "CostAccount",
			"Filiale", "CostAccount" );
		Document project = save( application, "Project" );
		// The job ties employee and occupation to the project; the project's Jobs list is then
		// filled and the project saved again, so the job is linked from both sides.
		Document job = save( application, "Job", "Project", project, "Employee", employee, "Occupation", occupation, "EstimatedTime", 40,
			"BeginDatePlanning", new DateTime( "2.3.2026", true ), "EndDatePlanning", new DateTime( "27.3.2026", true ) );
		ValueList jobs = new ValueList();
		jobs.add( job.createDocumentLink() );
		project.setValue( "Jobs", new Value( jobs ) );
		TestServer.save( project );
		// Of the six tracked hours only these four lie inside the period asked for below; the two
		// hours after them fall outside it.
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "3.3.2026", true ), "Time", 4 );
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "24.4.2026", true ), "Time", 2 );
		// The receipt counts with its Amount of 50, not its AmountTotal of 59.5.
		save( application, "Receipt", "Project", project, "Date", new DateTime( "5.3.2026", true ), "Amount", 50, "AmountTotal", 59.5 );
		save( application, "DirectCost", "Project", project, "Date", new DateTime( "6.3.2026", true ), "AmountNetto", 20 );
		// Only the AmountInternal of 300 enters the sum, and only because the third-party effort
		// is set to ForeignInvoice before the figure is asked for.
		save( application, "ForeignInvoiceLine", "Project", project, "Date", new DateTime( "9.3.2026", true ), "AmountInternal", 300,
			"AmountExternal", 400 );
		application.getComponentOfType( Projectile.class ).getSettings().setEffortThirdParty( "ForeignInvoice" );
		// This direct cost lies after the period and must not count.
		save( application, "DirectCost", "Project", project, "Date", new DateTime( "6.4.2026", true ), "AmountNetto", 70 );

		// The period covers the whole month that holds the four hours, the receipt, the first
		// direct cost and the foreign invoice line.
		BasicParam march = new BasicParam( project, FigureRange.PERIOD, TimeInterval.MONTHLY,
			new DateTime( "1.3.2026", true ).getTime(), new DateTime( "31.3.2026", true ).getTime(), false );
		// Worked: 4 hours at the production price 45 give 180, plus the receipt's 50, the direct
		// cost's 20 and the foreign line's 300 make 550.
		assertEquals( 4 * 45.0 + 50 + 20 + 300, figures.getFigure( "0", CostAccountTrackedProject.ID, march, new FigureAgeDefinition( 0 ), true )
			.getValue().getValue().doubleValue(), 1e-9 );
	}

	/** The hours of an employee of the project's own society count at the salary, not the full cost. */
	@Test
	void ownSocietyHoursCountAtTheSalary() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new CostAccountTrackedProject() );
		save( application, "Calendar", "Filiale", "OwnSociety", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		Document occupation = save( application, "Occupation", "HourlyPriceInternal", 30, "HourlyPriceProduction", 45 );
		// Employee and project share the Society North, which makes the hours count at
		// HourlyPriceInternal 30 instead of the production price 45.
		Document employee = save( application, "Employee", "Employee", "ownSociety", "Login", "ownSociety", "Name", "OwnSociety",
			"Filiale", "OwnSociety", "Society", "North" );
		Document project = save( application, "Project", "Society", "North" );
		Document job = save( application, "Job", "Project", project, "Employee", employee, "Occupation", occupation, "EstimatedTime", 40,
			"BeginDatePlanning", new DateTime( "2.3.2026", true ), "EndDatePlanning", new DateTime( "27.3.2026", true ) );
		ValueList jobs = new ValueList();
		jobs.add( job.createDocumentLink() );
		project.setValue( "Jobs", new Value( jobs ) );
		TestServer.save( project );
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "3.3.2026", true ), "Time", 4 );
		// With the effort set to Receipt no foreign invoice plays a part; only the tracked hours
		// are stored here.
		application.getComponentOfType( Projectile.class ).getSettings().setEffortThirdParty( "Receipt" );

		// Worked: 4 hours at 30 give 120.
		assertEquals( 4 * 30.0, total( figures, project ), 1e-9 );
	}

	/** A receipt whose cost type is no longer stored still counts, and so do the receipts after it. */
	@Test
	void receiptWithAMissingCostTypeCountsWithTheReceiptsAfterIt() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new CostAccountTrackedProject() );
		Document project = save( application, "Project" );
		Document gone = save( application, "Cost", "Cost", "Gone" );
		save( application, "Receipt", "Project", project, "Cost", gone, "Date", new DateTime( "5.3.2026", true ), "Amount", 50,
			"AmountTotal", 59.5 );
		save( application, "Receipt", "Project", project, "Date", new DateTime( "6.3.2026", true ), "Amount", 30, "AmountTotal", 35.7 );
		// The first receipt keeps its link to this cost type, which is deleted only after both
		// receipts are stored, so the link points at nothing when the figure is computed.
		application.getDefaultDatastore().delete( gone );
		application.getComponentOfType( Projectile.class ).getSettings().setEffortThirdParty( "Receipt" );

		// Both Amounts, 50 and 30, count; the AmountTotals 59.5 and 35.7 don't.
		assertEquals( 50 + 30.0, total( figures, project ), 1e-9 );
	}

	/** Without a third-party effort in the settings, foreign invoice lines are no cost and the receipts still count. */
	@Test
	void withoutThirdPartyEffortTheReceiptsCount() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new CostAccountTrackedProject() );
		Document project = save( application, "Project" );
		save( application, "Receipt", "Project", project, "Date", new DateTime( "5.3.2026", true ), "Amount", 50, "AmountTotal", 59.5 );
		// This line's 300 would count with a third-party effort of ForeignInvoice, as in the first
		// test.
		save( application, "ForeignInvoiceLine", "Project", project, "Date", new DateTime( "9.3.2026", true ), "AmountInternal", 300 );
		// A null setting leaves foreign invoice lines out, so only the receipt's 50 remains.
		application.getComponentOfType( Projectile.class ).getSettings().setEffortThirdParty( null );

		assertEquals( 50.0, total( figures, project ), 1e-9 );
	}
}
