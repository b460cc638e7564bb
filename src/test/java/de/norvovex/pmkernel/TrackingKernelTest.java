package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TrackingKernelTest {

	/** Stored as is, without the templates' listeners. */
	private static Document saved( Application application, String template, Object... fields ) throws Exception {
		Document document = application.createDocument( template );
		// Fields come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for( int i = 0; i < fields.length; i += 2 ) {
			Object value = fields[i + 1];
			// A Value passes as is, so links and byte values can be given; any other type than
			// those listed is cast to String and fails.
			document.setValue( (String) fields[i], value instanceof Value ? (Value) value : value instanceof Double ? new Value( (Double) value )
				: value instanceof Integer ? new Value( (Integer) value ) : value instanceof DateTime ? new Value( (DateTime) value ) : new Value( (String) value ) );
		}
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** The tracker finds a job by its key, sums its hours of a period and tells jobs of the same customer. */
	@Test
	void jobFoundByAddressSumsItsHoursAndItsCustomer() throws Exception {
		Application application = TestServer.application();
		// The chain is customer, top project, sub project, job, and only the top project names the
		// customer.
		Document customer = saved( application, "Customer" );
		Document top = saved( application, "Project", "Customer", new Value( customer.createDocumentLink() ) );
		Document sub = saved( application, "Project", "ParentProject", new Value( top.createDocumentLink() ) );
		Document doc = saved( application, "Job", "Project", new Value( sub.createDocumentLink() ) );
		saved( application, DocumentType.TIME_BIT, "Job", new Value( doc.createDocumentLink() ), "Date", new DateTime( "2.3.2026", true ), "Time", 3.0 );
		saved( application, DocumentType.TIME_BIT, "Job", new Value( doc.createDocumentLink() ), "Date", new DateTime( "9.3.2026", true ), "Time", 2.0 );
		Job job = (Job) new DocumentEntityFactory( application.getDefaultDatastore() ).find( new EntityAddress( EntityType.JOB, doc.getId() ) );
		// The period 1.3. to 8.3. takes only the 3 h of 2.3.
		assertEquals( 3.0, job.findTrackedTime( new DateTime( "1.3.2026", true ).getTime(), new DateTime( "8.3.2026", true ).getTime(), new TimeTrackingCache() ), 1e-9 );
		// With the end on 9.3., that day's 2 h count too, so the end is inclusive: 3 + 2 = 5.
		// Without the cache the sum must be the same.
		assertEquals( 5.0, job.findTrackedTime( new DateTime( "1.3.2026", true ).getTime(), new DateTime( "9.3.2026", true ).getTime(), TimeTrackingCache.NO_CACHE ), 1e-9 );
		// An unknown id gives null rather than an exception.
		assertNull( new DocumentEntityFactory( application.getDefaultDatastore() ).find( new EntityAddress( EntityType.JOB, "none" ) ) );
		assertEquals( top.getId(), ProjectHierarchyCache.getInstance( application ).getTopProject(
			ProjectHierarchyCache.getInstance( application ).getProjectOfJob( doc.getId() ) ).getId() );
		// The sub project has no customer of its own; it is only found on the top project.
		assertNull( job.getProject().getCustomer() );
		assertEquals( new de.norvovex.pmkernel.document.CustomerDocument( customer ), job.getProject().getTopProject().getCustomer() );
	}

	/** A job's workflow figures: ActualTime of all its time bits, State of its latest estimation; the last one up to a day. */
	@Test
	void workflowInformationSumsTimeBitsAndTakesLatestEstimation() throws Exception {
		Application application = TestServer.application();
		// This State is overwritten by the latest estimation once the workflow information is
		// updated.
		Document job = saved( application, "Job", "State", new Value( (byte) 2 ) );
		saved( application, DocumentType.TIME_BIT, "Job", new Value( job.createDocumentLink() ), "Date", new DateTime( "2.3.2026", true ), "Time", 1.5 );
		saved( application, DocumentType.TIME_BIT, "Job", new Value( job.createDocumentLink() ), "Date", new DateTime( "3.3.2026", true ), "Time", 2.5 );
		saved( application, DocumentType.ESTIMATION, "Job", new Value( job.createDocumentLink() ), "Date", new DateTime( "2.3.2026", true ), "State", 30.0,
			"TimeToCompletion", 7.0 );
		saved( application, DocumentType.ESTIMATION, "Job", new Value( job.createDocumentLink() ), "Date", new DateTime( "3.3.2026", true ), "State", 50.0 );
		de.norvovex.project.Job.updateWorkflowInformation( job );
		Document stored = application.getDocument( job.createDocumentLink() );
		// ActualTime adds up all time bits: 1.5 + 2.5 = 4.
		assertEquals( 4.0, stored.doubleValue( "ActualTime" ), 1e-9 );
		// The latest estimation, of 3.3., gives State 50, not the 30 of 2.3.
		assertEquals( 50.0, stored.doubleValue( "State" ), 1e-9 );
		// Looking up to 2.3. takes the estimation of that day, the only one with a time to
		// completion.
		assertEquals( 7.0, new Job( job ).findLastEstimation( new DateTime( "2.3.2026", true ).getTime(), new TimeTrackingCache() ).getTimeToCompletion(), 1e-9 );
	}

	/** A special vacation past its calendar's days a year is refused, within them and other presences are not. */
	@Test
	void specialVacationLimitOfTheCalendar() throws Exception {
		Application application = TestServer.application();
		String wedding = "SpecialVacation_Wedding";
		// The branch calendar allows 1.0 day a year of this special vacation, with 8 h days.
		saved( application, "Calendar", "Filiale", "Wedding", "WorkingHoursDay", 8.0, "WorkingDaysWeek", 5, wedding, 1.0 );
		Document employee = saved( application, "Employee", "Filiale", "Wedding", "WorkTime", 100.0 );
		// 4 h of the vacation are already booked on 2.3.
		saved( application, "WorkingTime", "Employee", new Value( employee.createDocumentLink() ), "Date", new DateTime( "2.3.2026", true ),
			"Presence", wedding, "Duration", 4.0 );
		Employee entity = new de.norvovex.pmkernel.document.EmployeeDocument( employee );
		de.norvovex.projectile.Projectile projectile = application.getComponentOfType( de.norvovex.projectile.Projectile.class );
		// 8 h on the day that already holds the record stay within the one day a year.
		assertFalse( de.norvovex.pmkernel.util.WorkingTimeUtils.vacationLimitExceeded( projectile, entity, wedding, new DateTime( "2.3.2026", true ).getTime(), 8.0 ) );
		// The same on a further day would make a second day, which passes the limit.
		assertTrue( de.norvovex.pmkernel.util.WorkingTimeUtils.vacationLimitExceeded( projectile, entity, wedding, new DateTime( "3.3.2026", true ).getTime(), 8.0 ) );
		// A plain presence is no special vacation, so no limit applies.
		assertFalse( de.norvovex.pmkernel.util.WorkingTimeUtils.vacationLimitExceeded( projectile, entity, "Present", new DateTime( "3.3.2026", true ).getTime(), 8.0 ) );
	}

	/** Assessable time is rounded up to the project's billing step; a project without one leaves it. */
	@Test
	void assessableTimeRoundedByTheProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		// A new project has no rounding step, so 1.1 stays 1.1.
		assertEquals( 1.1, de.norvovex.pmkernel.util.BillingUtils.roundAssessableTime( new Value( 1.1 ), project ).doubleValue(), 1e-9 );
		project.setValue( "AssessableTimeRounding", new Value( 15 ) );
		// A step of 15 rounds 1.1 h up to the next quarter hour, 1.25 h.
		assertEquals( 1.25, de.norvovex.pmkernel.util.BillingUtils.roundAssessableTime( new Value( 1.1 ), project ).doubleValue(), 1e-9 );
		// 1.5 already lies on a step and is not raised.
		assertEquals( 1.5, de.norvovex.pmkernel.util.BillingUtils.roundAssessableTime( new Value( 1.5 ), project ).doubleValue(), 1e-9 );
	}

	/** An absence is recorded on the planned working days of a period, not on the branch's holidays, and removed again. */
	@Test
	void absencesRecordedOnWorkingDaysAndRemoved() throws Exception {
		Application application = TestServer.application();
		saved( application, "Calendar", "Filiale", "Away", "WorkingHoursDay", 8.0, "WorkingDaysWeek", 5 );
		// The branch's holiday on 3.3. falls inside the absence period.
		saved( application, "Holyday", "Filiale", "Away", "DateBegin", new DateTime( "3.3.2026", true ), "Mode", 1 );
		Document employee = saved( application, "Employee", "Filiale", "Away", "WorkTime", 100.0 );
		Employee entity = new de.norvovex.pmkernel.document.EmployeeDocument( employee );
		de.norvovex.projectile.Projectile projectile = application.getComponentOfType( de.norvovex.projectile.Projectile.class );
		// The period 2.3. to 4.3. without the holiday leaves two days, each of the calendar's 8 h
		// at 100 % work time.
		entity.createAbsences( projectile, new DateTime( "2.3.2026", true ).getTime(), new DateTime( "4.3.2026", true ).getTime(),
			WorkingTimeType.HOLIDAY, "away", null );
		com.infodesire.v20.datastore.Query query = com.infodesire.v20.datastore.Query.create( false, "WorkingTime" );
		query.add( com.infodesire.v20.datastore.Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		assertEquals( 2, application.performQuery( query ).getDocumentCount() );
		assertEquals( 8.0, application.performQuery( query ).getDocument( 0 ).doubleValue( "Duration" ), 1e-9 );
		// The removal period covers both records, so none is left.
		entity.removeAbsence( new DateTime( "1.3.2026", true ).getTime(), new DateTime( "31.3.2026", true ).getTime(), WorkingTimeType.HOLIDAY );
		assertEquals( 0, application.performQuery( query ).getDocumentCount() );
	}

	/** Confirming the times puts the employee's unchecked travels ended by then up for checking; later and other states stay. */
	@Test
	void travelsEndedPutUpForChecking() throws Exception {
		Application application = TestServer.application();
		Document employee = saved( application, "Employee" );
		// This travel has no TravelChecked value; it must still be taken as UNCHECKED.
		Document open = saved( application, "Travel", "Employee", new Value( employee.createDocumentLink() ), "TimeEnd", new DateTime( "5.3.2026", true ) );
		// This one ends after the cut-off of 31.3. and must stay untouched.
		Document later = saved( application, "Travel", "Employee", new Value( employee.createDocumentLink() ), "TimeEnd", new DateTime( "5.4.2026", true ) );
		// Already confirmed, so it is not among the states to change.
		Document confirmed = saved( application, "Travel", "Employee", new Value( employee.createDocumentLink() ), "TimeEnd", new DateTime( "6.3.2026", true ),
			"TravelChecked", de.norvovex.pmkernel2.constants.TravelStatus.CHECKED_AND_CONFIRMED.getName() );
		de.norvovex.pmkernel.util.TravelUtils.setStateForAllTravels( application, new DateTime( "31.3.2026", true ),
			java.util.List.of( de.norvovex.pmkernel2.constants.TravelStatus.UNCHECKED ), de.norvovex.pmkernel2.constants.TravelStatus.CHECKING,
			employee.createDocumentLink() );
		assertEquals( de.norvovex.pmkernel2.constants.TravelStatus.CHECKING.getName(), application.getDocument( open.createDocumentLink() ).stringValue( "TravelChecked" ) );
		// The later travel keeps its empty state.
		assertTrue( application.getDocument( later.createDocumentLink() ).getValue( "TravelChecked" ).isNull() );
		assertEquals( de.norvovex.pmkernel2.constants.TravelStatus.CHECKED_AND_CONFIRMED.getName(),
			application.getDocument( confirmed.createDocumentLink() ).stringValue( "TravelChecked" ) );
	}
}
