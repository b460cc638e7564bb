package de.norvovex.tracking.absence.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.JobAccessProvider;
import de.norvovex.tracking_2.PresenceAccessProvider;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class AbsenceApplicationManagerTest {

	/**
	 * Shared by all tests of the class. The first call creates the branch calendar, and each call
	 * numbers its employee.
	 */
	private static int count;

	/** An employee working the given share of the branch's 8 hour days, tracking closed before 2020. */
	private static Document employee( Application application, double workTime ) throws Exception {
		// The calendar of branch absences is created once, with 8 hours a day and 5 days a week.
		if( count == 0 ) {
			Document calendar = application.createDocument( "Calendar" );
			calendar.setValue( "Filiale", new Value( "absences" ) );
			calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
			calendar.setValue( "WorkingDaysWeek", new Value( 5.0 ) );
			calendar.save();
		}
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( "absences" ) );
		// ++count runs before the join, so the first employee is absent-1.
		employee.setValue( "Employee", "absent-" + ++count );
		employee.setValue( "Name", employee.getValue( "Employee" ) );
		// WorkTime is the share of the calendar's day: 100.0 works full days, 0.0 none.
		employee.setValue( "WorkTime", new Value( workTime ) );
		// Both dates lie before the 2031 days used here.
		employee.setValue( "TrackingRestriction", new DateTime( 2020, 1, 1 ) );
		employee.setValue( "DateEntryHoliday", new DateTime( 2020, 1, 1 ) );
		employee.saveQuietly();
		return employee;
	}

	/** A holiday from the 3rd to the 4th of March 2031, as the dialog's controller hands it on. */
	private static AbsenceApplicationRequest request( Document employee, boolean[] started ) {
		AbsenceApplicationRequest request = new AbsenceApplicationRequest();
		request.employee = new EmployeeDocument( employee );
		request.absenceType = WorkingTimeType.HOLIDAY;
		request.start = new DateTime( 2031, 3, 3 );
		request.end = new DateTime( 2031, 3, 4 );
		request.comment = "holiday";
		// An array, so the lambda can record that the workflow started.
		request.afterStart = () -> started[0] = true;
		// Both providers allow every presence and answer the same access for everything; no job
		// exists, is found or is closed.
		request.presenceAccessProvider = new PresenceAccessProvider() {
			public boolean checkAllowTrackingOfPresence( String presence ) {
				return true;
			}

			public int getPresenceAccess() {
				return 9;
			}
		};
		request.jobAccessProvider = new JobAccessProvider() {
			public int getJobAccess( String job ) {
				return 9;
			}

			public Document getJobInternal( int index ) {
				return null;
			}

			public int getJobIndexInternal( String job ) {
				return -1;
			}

			public boolean isJobClosed( String job, DateTime day ) {
				return false;
			}

			public boolean jobExists( String job, String message ) {
				return false;
			}
		};
		return request;
	}

	/** The checked application warns that it exceeds the remaining holiday and then starts the absence workflow. */
	@Test
	void applicationIsCheckedAndStartsTheWorkflow() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		boolean[] started = new boolean[1];
		AbsenceApplicationRequest request = request( employee( application, 100.0 ), started );

		// Step 1 only checks and returns ok with a log holding the warning; step 2 starts the
		// workflow.
		AbsenceApplicationReply reply = AbsenceApplicationManager.applyForAbsenceStep1( request, projectile );
		assertTrue( reply.ok );
		assertNotNull( reply.getLog() );
		assertTrue( AbsenceApplicationManager.applyForAbsenceStep2( request, projectile ).ok );
		assertTrue( started[0] );
	}

	/** An employee without working time in the period can't apply for an absence in it. */
	@Test
	void absenceWithoutWorkingTimeIsRefused() throws Exception {
		Application application = TestServer.application();
		boolean[] started = new boolean[1];
		AbsenceApplicationReply reply = AbsenceApplicationManager.applyForAbsenceStep1(
				request( employee( application, 0.0 ), started ), application.getComponentOfType( Projectile.class ) );
		assertFalse( reply.ok );
		assertNotNull( reply.message );
		assertFalse( started[0] );
	}

	/** The chart's row holds the employee's holidays of the period; its picture shows the holiday as a bar on its day. */
	@Test
	void chartShowsTheAbsencesOfItsRows() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		Document holiday = application.createDocument( "WorkingTime" );
		holiday.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		holiday.setValue( "Date", new Value( new DateTime( 2031, 3, 5 ) ) );
		holiday.setValue( "Presence", new Value( WorkingTimeType.HOLIDAY.toString() ) );
		holiday.setValue( "Mode", new Value( 1 ) );
		holiday.setValue( "Duration", new Value( 8.0 ) );
		holiday.saveQuietly();
		EmployeeDocument entity = new EmployeeDocument( employee );
		// The row covers all of March 2031, so the holiday of 5 March is in it.
		AbsenceGanttRow row = new AbsenceGanttRow( entity, new DateTime( 2031, 3, 1 ).getTime(), new DateTime( 2031, 3, 31 ).getTime(),
				application, WorkingTimeType.HOLIDAY );
		assertEquals( 1, row.getAbsences().size() );

		AbsenceGanttDialogModel model = new AbsenceGanttDialogModel( null, null, List.of( row ), new DateTime( 2031, 3, 2 ).getTime(), entity );
		model.setStart( new DateTime( 2031, 3, 1 ).getTime() );
		model.setEnd( new DateTime( 2031, 3, 31 ).getTime() );
		model.setWidth( 800 );
		model.setLineHeight( 16 );
		AbsenceImage image = new AbsenceImage( application.getComponentOfType( Projectile.class ), application, model, List.of( row ) );
		image.drawGantt();
		BufferedImage picture = ImageIO.read( image.getFile() );
		// The days share the 640 pixels right of x 160: 640 / 31 = 20 pixels each in int math.
		int dayWidth = ( 800 - 160 ) / 31;
		// 5 March is day 4 from 1 March: x = 160 + 2560 / 31 + 10 = 252, in the middle of the row
		// below the first 16 pixel line (y 24).
		assertEquals( Color.BLUE.getRGB(), picture.getRGB( 160 + 4 * ( 800 - 160 ) / 31 + dayWidth / 2, 16 + 8 ) );
		// 3 March is day 2: x = 160 + 1280 / 31 + 10 = 211 has no absence and stays white.
		assertEquals( Color.WHITE.getRGB(), picture.getRGB( 160 + 2 * ( 800 - 160 ) / 31 + dayWidth / 2, 16 + 8 ) );
	}
}
