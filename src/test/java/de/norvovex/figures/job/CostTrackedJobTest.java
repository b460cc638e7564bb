package de.norvovex.figures.job;

import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.BulkKey;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class CostTrackedJobTest {

	/** The tracked cost of a job prices its tracked hours of the period with the occupation's internal price; the total all of them. */
	@Test
	void trackedHoursArePricedWithTheInternalPrice() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// This test registers CostTrackedJob in the shared manager itself.
		figures.register( new CostTrackedJob() );
		// The branch and login are this test's own, so its calendar and employee stay apart from
		// those of other tests on the shared server.
		save( application, "Calendar", "Filiale", "CostTracked", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		// The production price of 45 must not be used: the expected costs use 30.
		Document occupation = save( application, "Occupation", "HourlyPriceInternal", 30, "HourlyPriceProduction", 45 );
		Document employee = save( application, "Employee", "Employee", "costTracked", "Login", "costTracked", "Name", "CostTracked",
			"Filiale", "CostTracked" );
		Document job = save( application, "Job", "Employee", employee, "Occupation", occupation, "EstimatedTime", 40,
			"BeginDatePlanning", new DateTime( "2.3.2026", true ), "EndDatePlanning", new DateTime( "27.3.2026", true ) );
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "3.3.2026", true ), "Time", 4 );
		// 24 March lies outside the first weeks, so those cost 4 × 30 = 120, and the total is 6 ×
		// 30 = 180.
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "24.3.2026", true ), "Time", 2 );

		BasicParam firstWeeks = new BasicParam( job, FigureRange.PERIOD, TimeInterval.MONTHLY,
			new DateTime( "1.3.2026", true ).getTime(), new DateTime( "15.3.2026", true ).getTime(), false );
		assertEquals( 4 * 30.0, figures.getFigure( "0", CostTrackedJob.ID, firstWeeks, new FigureAgeDefinition( 0 ), true )
			.getValue().getValue().doubleValue(), 1e-9 );
		assertEquals( 6 * 30.0, figures.getFigure( "0", CostTrackedJob.ID, BasicParam.total( job, false ),
			new FigureAgeDefinition( 0 ), true ).getValue().getValue().doubleValue(), 1e-9 );
	}

	/** The accumulated cost of a period computed in bulk is the cost of all hours tracked up to its end, each counted once. */
	@Test
	void accumulatedCostInBulkCountsEachHourOnce() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		save( application, "Calendar", "Filiale", "CostBulk", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		Document occupation = save( application, "Occupation", "HourlyPriceInternal", 30 );
		Document employee = save( application, "Employee", "Employee", "costBulk", "Login", "costBulk", "Name", "CostBulk",
			"Filiale", "CostBulk" );
		Document job = save( application, "Job", "Employee", employee, "Occupation", occupation, "EstimatedTime", 40,
			"BeginDatePlanning", new DateTime( "2.3.2026", true ), "EndDatePlanning", new DateTime( "27.3.2026", true ) );
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "3.3.2026", true ), "Time", 4 );
		// This bit falls on the first day of the bulk period. It and the earlier 4 h must each
		// count once: 6 h × 30 = 180.
		save( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "16.3.2026", true ), "Time", 2 );

		DateTime start = new DateTime( "16.3.2026", true );
		DateTime end = new DateTime( "31.3.2026", true );
		// The bulk result is made first. The later request must ask the same key: accumulated,
		// monthly, not flat, for the same period.
		figures.createBulk( "0", List.of( new BulkKey( CostTrackedJob.ID, FigureRange.ACCUMULATED, TimeInterval.MONTHLY, false ) ),
			List.of( new TimePeriod( start, end ) ), List.of( job ) );
		BasicParam secondHalf = new BasicParam( job, FigureRange.ACCUMULATED, TimeInterval.MONTHLY, start.getTime(), end.getTime(), false );
		assertEquals( 6 * 30.0, figures.getFigure( "0", CostTrackedJob.ID, secondHalf, new FigureAgeDefinition( 0 ), true )
			.getValue().getValue().doubleValue(), 1e-9 );
	}
}
