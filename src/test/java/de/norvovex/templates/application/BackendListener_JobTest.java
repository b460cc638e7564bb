package de.norvovex.templates.application;

import static de.norvovex.figures.FigureTests.create;
import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.access.unitbased.UnitBasedAccess;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.Job;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_JobTest {

	/** An employee of a calendar of 8 hours a working day, with a contract (stored as it is) when begin is given. */
	private static Document employee( Application application, String name, DateTime begin, DateTime end ) throws Exception {
		save( application, "Calendar", "Filiale", name, "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		ValueList contracts = new ValueList();
		if( begin != null ) {
			Document contract = create( application, "EmployeeContract", "ContractBegin", begin, "ContractEnd", end );
			// The contract is stored directly instead of saved, then linked from the employee.
			application.getDefaultDatastore().store( contract );
			contracts.add( contract.createDocumentLink() );
		}
		return save( application, "Employee", "Employee", name, "Login", name, "Name", name, "Filiale", name, "WorkTime", 100,
			"Contracts", contracts );
	}

	/** A new job gets a process of its own; its target time and time to completion start at its estimated time. */
	@Test
	void newJobGetsItsProcessAndPresets() throws Exception {
		Application application = TestServer.application();
		// TargetTime 9 and TimeToCompletion 1 are given only to show that a new job overwrites
		// both with EstimatedTime 6.
		Document job = save( application, "Job", "ProcessNumber", "P7", "EstimatedTime", 6, "TargetTime", 9, "TimeToCompletion", 1 );
		Document stored = application.getDocument( job.createDocumentLink() );
		assertEquals( 6, stored.doubleValue( "TargetTime" ), 1e-9 );
		assertEquals( 6, stored.doubleValue( "TimeToCompletion" ), 1e-9 );
		// The job's process carries the job's ProcessNumber and EstimatedTime.
		Document process = Job.fetchProcessForJob( stored );
		assertNotNull( process );
		assertEquals( "P7", process.stringValue( "ProcessNumber" ) );
		assertEquals( 6, process.doubleValue( "EstimatedTime" ), 1e-9 );
	}

	/** A job whose planned end lies before its begin is not saved. */
	@Test
	void datesInWrongOrderAreRefused() throws Exception {
		Application application = TestServer.application();
		Document job = create( application, "Job", "BeginDatePlanning", new DateTime( 2026, 5, 8 ), "EndDatePlanning",
			new DateTime( 2026, 5, 4 ) );
		// 8 May to 4 May runs backwards, and EndDatePlanning is the field marked.
		assertThrows( DatastoreException.class, () -> TestServer.save( job ) );
		assertTrue( job.getValidity().getInvalidFields().containsKey( "EndDatePlanning" ) );
	}

	/**
	 * Closing a job leaves nothing to do: time to completion 0, state 100, also on the estimation of
	 * the closing day; reopened, it has its estimated time less its actual time left.
	 */
	@Test
	void closingAndReopeningAJob() throws Exception {
		Application application = TestServer.application();
		Document job = save( application, "Job", "EstimatedTime", 10 );
		// EstimatedTime 10 with ActualTime 4 leaves 6 hours, which reopening must give back.
		job.setValue( "ActualTime", 4.0 );
		job.setValue( "Closed", new DateTime( 2026, 6, 1 ) );
		TestServer.save( job );
		Document stored = application.getDocument( job.createDocumentLink() );
		assertEquals( 0, stored.doubleValue( "TimeToCompletion" ), 1e-9 );
		assertEquals( 100, stored.doubleValue( "State" ), 1e-9 );
		// Exactly one estimation for the job, the one of the closing day, must also show State
		// 100.
		Query query = Query.create( false, DocumentType.ESTIMATION );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		CollectionDocument estimations = application.performQuery( query );
		assertEquals( 1, estimations.getDocumentCount() );
		assertEquals( 100, estimations.getDocument( 0 ).doubleValue( "State" ), 1e-9 );

		// Clearing Closed reopens the job: 10 estimated − 4 actual = 6.
		stored.setValue( "Closed", new Value() );
		TestServer.save( stored );
		assertEquals( 6, application.getDocument( job.createDocumentLink() ).doubleValue( "TimeToCompletion" ), 1e-9 );
	}

	/** More estimated time than the employee works in the planned period is refused (the setting's default response). */
	@Test
	void estimatedTimeBeyondTheWorkingTimeIsRefused() throws Exception {
		Application application = TestServer.application();
		// No contract, so only the calendar limits the working time.
		Document employee = employee( application, "jobEstimate", null, null );
		// 4 and 5 May 2026 are a Monday and a Tuesday: 2 days × 8 hours = 16 hours, so 20 is
		// refused.
		Document job = create( application, "Job", "Employee", employee, "EstimatedTime", 20, "BeginDatePlanning",
			new DateTime( 2026, 5, 4 ), "EndDatePlanning", new DateTime( 2026, 5, 5 ) );
		assertThrows( DatastoreException.class, () -> TestServer.save( job ) );
		assertTrue( job.getValidity().getInvalidFields().containsKey( "EstimatedTime" ) );
		// Exactly the 16 available hours is accepted.
		job.setValue( "EstimatedTime", 16.0 );
		TestServer.save( job );
	}

	/** A job reaching past the employee's contract is saved with a warning that names the uncovered days. */
	@Test
	void contractGapsAreNamed() throws Exception {
		Application application = TestServer.application();
		// The contract covers 4 to 6 May 2041 and the job runs to 8 May, so 7 and 8 May are
		// uncovered.
		Document employee = employee( application, "jobContract", new DateTime( 2041, 5, 4 ), new DateTime( 2041, 5, 6 ) );
		Document job = create( application, "Job", "Employee", employee, "BeginDatePlanning", new DateTime( 2041, 5, 4 ),
			"EndDatePlanning", new DateTime( 2041, 5, 8 ) );
		// The save does not throw: the gap is only a warning, left in the invalid fields.
		TestServer.save( job );
		String message = job.getValidity().getInvalidFields().get( "EndDatePlanning" );
		assertTrue( message.contains( "From 07.05.2041 to 08.05.2041" ), message );
	}

	/** Moving a job's end before its plannings warns that they will be removed; the job is saved. */
	@Test
	void planningsOutsideTheNewPeriodAreNamed() throws Exception {
		Application application = TestServer.application();
		Document job = save( application, "Job", "BeginDatePlanning", new DateTime( 2026, 7, 1 ), "EndDatePlanning",
			new DateTime( 2026, 7, 31 ) );
		// This planning on 20 July falls outside the period once the end moves to 10 July.
		save( application, "ProjectPlanning", "Job", job, "Date", new DateTime( 2026, 7, 20 ), "Time", 4 );
		job.setValue( "EndDatePlanning", new DateTime( 2026, 7, 10 ) );
		TestServer.save( job );
		String message = job.getValidity().getInvalidFields().get( "EndDatePlanning" );
		assertTrue( message.contains( "1 plannings" ), message );
		// The new end is stored despite the warning.
		assertFalse( application.getDocument( job.createDocumentLink() ).getValue( "EndDatePlanning" ).isNull() );
	}

	/** A member of a restricted unit may add no job to a project whose job list is disabled; a manager of such a unit may. */
	@Test
	void restrictedUnitMembersAddNoJobs() throws Exception {
		Application application = TestServer.application();
		Document member = save( application, "Employee", "Employee", "jobUnitMember", "Login", "jobUnitMember", "Name", "jobUnitMember" );
		Document manager = save( application, "Employee", "Employee", "jobUnitManager", "Login", "jobUnitManager", "Name", "jobUnitManager" );
		Document unit = create( application, "Unit", "Restricted", true );
		unit.collectionValue( "UnitMembers" ).add( member.createDocumentLink() );
		unit.collectionValue( "UnitManagers" ).add( manager.createDocumentLink() );
		application.getDefaultDatastore().store( unit );
		Document project = save( application, "Project", "Name", "jobUnits" );
		for( Document employee : new Document[] { member, manager } ) {
			Document login = new Document( application, "User" );
			login.setValue( "Login", employee.stringValue( "Login" ) );
			// Each employee is checked under an application of their own user, matched by Login.
			Application user = new Application( application, new User( login ) );
			// A one-element array, because the lambda cannot assign a local variable.
			boolean[] may = new boolean[1];
			user.handle( () -> {
				try {
					may[0] = UnitBasedAccess.mayAddJob( user.getDocument( project.createDocumentLink() ) );
				} catch( Exception ex ) {
					// Wrapped so that a failure in mayAddJob fails the test instead of leaving
					// may[0] false.
					throw new IllegalStateException( ex );
				}
			} );
			// Only the manager may add a job.
			assertEquals( employee == manager, may[0] );
		}
	}
}
