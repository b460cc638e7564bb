package de.norvovex.figures.job;

import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.figures.invoice.IncomingPaymentTrackedInvoice;
import de.norvovex.figures.item.NumberTrackedItem;
import de.norvovex.figures.process.TimeTrackedProcess;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobFiguresTest {

	private static DateTime day( String date ) {
		return new DateTime( date, true );
	}

	/**
	 * Every figure is asked fresh, with maximum age 0, for client "0".
	 */
	private static double figure( FigureId id, FigureParam param ) {
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		return figures.getFigure( "0", id, param, new FigureAgeDefinition( 0 ), true ).getValue().getValue().doubleValue();
	}

	private static FigureParam period( Document document, FigureRange range, String from, String to ) {
		return new BasicParam( document, range, TimeInterval.MONTHLY, day( from ).getTime(), day( to ).getTime(), false );
	}

	/** A job with hours of a process and a price, tracked on 3.3. (4 h, billed) and 24.3. (2 h, checked). */
	private static Document job( Application application, String name ) throws Exception {
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// Every call registers the figures anew; both tests call job.
		for( AbstractFigure figure : new AbstractFigure[] { new TimeTrackedJob(), new TimeBilledJob(), new TimeBilled2Job(),
			new TimeChargeableJob(), new TurnoverTrackedJob(), new TurnoverChargeableJob(), new StartTrackedJob(),
			new CompletionCalculatedJob(), new RemainingTimeTargetJob(), new RemainingTime2EmployeeEstimatedJob(),
			new JobTurnoverAccruedJob(), new TimePlannedJob(), new TimeTrackedProcess(), new NumberTrackedItem(), new IncomingPaymentTrackedInvoice() } ) {
			figures.register( figure );
		}
		save( application, "Calendar", "Filiale", name, "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		// The hourly price of 100 gives the turnover: 6 h × 100 = 600 tracked, and 2 h × 100 = 200
		// chargeable.
		Document occupation = save( application, "Occupation", "HourlyPriceInternal", 30, "HourlyPrice", 100 );
		Document employee = save( application, "Employee", "Employee", name, "Login", name, "Name", name, "Filiale", name,
			"WorkTime", 100 );
		Document process = save( application, "Process", "EstimatedTime", 10 );
		Document job = save( application, "Job", "Employee", employee, "Occupation", occupation, "Process", process, "EstimatedTime", 10,
			"BeginDatePlanning", day( "2.3.2026" ), "EndDatePlanning", day( "27.3.2026" ) );
		// A target of 12 h with 6 h tracked leaves 6. The 5 h to completion feed the employee's
		// estimate.
		job.setValue( "TargetTime", 12.0 );
		job.setValue( "TimeToCompletion", 5.0 );
		TestServer.save( job );
		// The billed bit gives TimeBilled 4 and TimeBilled2 its 3 assessable hours.
		save( application, DocumentType.TIME_BIT, "Job", job, "Date", day( "3.3.2026" ), "Time", 4, "AssessableTime", 3, "Billed", true );
		// The unbilled bit's 2 assessable hours are the chargeable time.
		save( application, DocumentType.TIME_BIT, "Job", job, "Date", day( "24.3.2026" ), "Time", 2, "AssessableTime", 2 );
		return job;
	}

	/** The job figures count the job's time bits, plans and prices; process, item and invoice figures their documents. */
	@Test
	void figuresAddUpTheStoredDocuments() throws Exception {
		Application application = TestServer.application();
		Document job = job( application, "jobFigures" );
		FigureParam total = BasicParam.total( job, false );
		assertEquals( 6, figure( TimeTrackedJob.ID, total ), 1e-9 );
		assertEquals( 4, figure( TimeBilledJob.ID, total ), 1e-9 );
		assertEquals( 3, figure( TimeBilled2Job.ID, total ), 1e-9 );
		assertEquals( 2, figure( TimeChargeableJob.ID, total ), 1e-9 );
		assertEquals( 600, figure( TurnoverTrackedJob.ID, total ), 1e-9 );
		assertEquals( 200, figure( TurnoverChargeableJob.ID, total ), 1e-9 );
		// This is 6 of 10 estimated hours, or 60.
		assertEquals( 60, figure( CompletionCalculatedJob.ID, total ), 1e-9 );
		assertEquals( 6, figure( RemainingTimeTargetJob.ID, total ), 1e-9 );
		assertEquals( day( "3.3.2026" ).getTime(), Server.getServer().getComponentOfType( FiguresManager.class ).getFigure( "0",
			StartTrackedJob.ID, total, new FigureAgeDefinition( 0 ), true ).getValue().getValue().dateValue().getTime() );

		Document process = job.followLink( "Process" );
		// The process sums the 6 h of its job.
		assertEquals( 6, figure( TimeTrackedProcess.ID, BasicParam.total( process, false ) ), 1e-9 );
		Document item = save( application, "Item", "PurchasePrice", 2 );
		save( application, "ItemSheet", "Item", item, "Date", day( "3.3.2026" ), "Number", 5 );
		save( application, "ItemSheet", "Item", item, "Date", day( "3.4.2026" ), "Number", 7 );
		// Only March's 5 count; April's 7 lie outside.
		assertEquals( 5, figure( NumberTrackedItem.ID, period( item, FigureRange.PERIOD, "1.3.2026", "31.3.2026" ) ), 1e-9 );
		Document invoice = save( application, "InvoiceHeader", "InvoiceTotal", 1000 );
		save( application, "Payment", "Invoice", invoice, "Date", day( "3.3.2026" ), "Receipt", 300 );
		save( application, "Payment", "Invoice", invoice, "Date", day( "3.4.2026" ), "Receipt", 200 );
		// The total takes both payments, 300 + 200, whatever their dates.
		assertEquals( 500, figure( IncomingPaymentTrackedInvoice.ID, BasicParam.total( invoice, false ) ), 1e-9 );
	}

	/**
	 * A period counts its days, an accumulated figure all days up to its end; figures of a state
	 * (remaining time, accrued turnover) take the days before and after the period into account.
	 */
	@Test
	void periodsCountTheirDaysAndAccumulatedOnesAllBefore() throws Exception {
		Application application = TestServer.application();
		Document job = job( application, "jobPeriods" );
		assertEquals( 2, figure( TimeTrackedJob.ID, period( job, FigureRange.PERIOD, "16.3.2026", "31.3.2026" ) ), 1e-9 );
		assertEquals( 6, figure( TimeTrackedJob.ID, period( job, FigureRange.ACCUMULATED, "16.3.2026", "31.3.2026" ) ), 1e-9 );
		// This is the 5 h to completion plus the 2 h tracked on 24 March, after the window.
		assertEquals( 5 + 2, figure( RemainingTime2EmployeeEstimatedJob.ID, period( job, FigureRange.PERIOD, "1.3.2026", "15.3.2026" ) ),
			1e-9 );
		// The 10 planned hours spread over the job's run: the two halves add up to 10, and each
		// takes part of it.
		double firstHalf = figure( TimePlannedJob.ID, period( job, FigureRange.PERIOD, "1.3.2026", "15.3.2026" ) );
		assertEquals( 10, firstHalf + figure( TimePlannedJob.ID, period( job, FigureRange.PERIOD, "16.3.2026", "31.3.2026" ) ), 1e-9 );
		assertTrue( firstHalf > 0 && firstHalf < 10 );
		// 10 h estimated at 100: 4 h were done before the period, 2 h in it
		assertEquals( 200, figure( JobTurnoverAccruedJob.ID, period( job, FigureRange.PERIOD, "16.3.2026", "31.3.2026" ) ), 1e-9 );
		// Accumulated to 31 March, all 6 h at 100 count: 600.
		assertEquals( 600, figure( JobTurnoverAccruedJob.ID, period( job, FigureRange.ACCUMULATED, "16.3.2026", "31.3.2026" ) ), 1e-9 );
	}

	/** A figure that fails, as the planned cost of a job without an employee, answers an error result without a value. */
	@Test
	void aFailingFigureAnswersAnError() throws Exception {
		Application application = TestServer.application();
		// The job has no employee, so its planned cost cannot be priced.
		Document job = save( application, "Job", "EstimatedTime", 10 );
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// The figure is created directly, without registering it.
		assertNull( new CostPlannedJob().create( "0", BasicParam.total( job, false ), figures, new FigureAgeDefinition( 0 ) ).getValue() );
	}
}
