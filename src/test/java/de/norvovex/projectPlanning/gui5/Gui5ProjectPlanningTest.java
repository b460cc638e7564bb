package de.norvovex.projectPlanning.gui5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The Gui5 project planning view, driven as the front end drives it: actions and field edits in
 * the manager's session, checked against the stored documents.
 */
class Gui5ProjectPlanningTest {

	/**
	 * A project of a month ahead (days counted as in a month beginning on a Sunday), below a top project (the licence
	 * lets no top project be saved again), with a process holding one job (2nd to 6th, 16 hours) and a milestone on the
	 * 23rd; its manager, at work with 8 h a day, works in the view.
	 */
	static class Plan {

		/**
		 * Counts Plans so each gets its own login: the first gets pp.manager1, the next
		 * pp.manager2.
		 */
		private static int plans;

		final Application application;
		final Application session;
		final Document manager, project, process, job, milestone;
		Gui5ProjectPlanning view;

		Plan() throws Exception {
			application = TestServer.application();
			TestServer.standardCalendar( application );
			String login = "pp.manager" + ++plans;
			manager = TestServer.branchEmployee( application, "Planning" );
			manager.setValue( "WorkTime", new Value( 100.0 ) );
			// One value for all three fields, so a chart line keyed by the Employee value starts
			// with the login.
			for( String field : new String[] { "Name", "Employee", "Login" } ) {
				manager.setValue( field, new Value( login ) );
			}
			TestServer.save( manager );
			// at work, so the planner counts the hours of the calendar; stored behind the listener's licence check of active users
			manager.setValue( "Active", new Value( true ) );
			application.getDefaultDatastore().store( manager );
			// The user document is not stored; it carries the manager's login for the session.
			Document user = new Document( application, "User" );
			user.setValue( "Login", new Value( login ) );
			session = new Application( application, new User( user ) );

			project = application.createDocument( "Project" );
			ValueList managers = new ValueList();
			managers.add( new Value( manager.createDocumentLink() ) );
			project.setValue( "ProjectManagers", managers );
			project.setValue( "ParentProject", new Value( TestServer.topProject( application ).createDocumentLink() ) );
			project.setValue( "ProjectBeginDatePlanning", day( 2 ) );
			project.setValue( "ProjectEndDatePlanning", day( 31 ) );
			project.saveQuietly();
			// The tests below rely on these numbers: process days 2 to 20, job days 2 to 6 with 16
			// h.
			process = process( 2, 20 );
			job = job( process, 2, 6, 16 );
			milestone = application.createDocument( "Milestone" );
			milestone.setValue( "Project", new Value( project.createDocumentLink() ) );
			milestone.setValue( "Date", day( 23 ) );
			TestServer.save( milestone );
			link( project, "Milestones", milestone );
		}

		/**
		 * A process of the project from day to day, without the job a new process is given by itself; its id is its
		 * ProcessId, which its jobs share.
		 */
		Document process( int from, int to ) throws Exception {
			Document process = application.createDocument( "Process" );
			process.setProperty( "AutoJobCreation", false );
			process.setValue( "Project", new Value( project.createDocumentLink() ) );
			process.setValue( "BeginDatePlanning", day( from ) );
			process.setValue( "EndDatePlanning", day( to ) );
			// The process is saved before ProcessId is set to its id. ProcessId is stored only by
			// the save that link(process, "Jobs", …) makes in job(), so a process given no job
			// keeps it unsaved.
			TestServer.save( process );
			process.setValue( "ProcessId", new Value( process.getId() ) );
			link( project, "Processes", process );
			return process;
		}

		/** A job of the manager in the process from day to day, with the hours estimated. */
		Document job( Document process, int from, int to, double hours ) throws Exception {
			Document job = application.createDocument( "Job" );
			job.setValue( "Project", new Value( project.createDocumentLink() ) );
			job.setValue( "Process", new Value( process.createDocumentLink() ) );
			job.setValue( "ProcessId", process.getValue( "ProcessId" ) );
			job.setValue( "BeginDatePlanning", day( from ) );
			job.setValue( "EndDatePlanning", day( to ) );
			job.setValue( "EstimatedTime", new Value( hours ) );
			job.setValue( "Description", new Value( "Design" ) );
			job.setValue( "Employee", new Value( manager.createDocumentLink() ) );
			TestServer.save( job );
			link( process, "Jobs", job );
			return job;
		}

		/** Opens the view as the host does, by its action, in the manager's session. */
		Gui5ProjectPlanning open() {
			// open() sets the view field that act, edit and entry use; calling it again replaces
			// it with a fresh view.
			session.handle( () -> {
				view = (Gui5ProjectPlanning) Gui5ProjectPlanningAction.createView( session, project );
				session.show( view );
			} );
			return view;
		}

		/** Runs the command the front end sends, with arguments given as name, value pairs, in the manager's session. */
		void act( String command, Object... arguments ) {
			// Arguments come as name, value pairs. A Value passes as is, an Integer becomes a
			// number Value, and anything else its string, so a Gui5Ref goes as its toString. An
			// odd count throws ArrayIndexOutOfBoundsException.
			Map<String, Value> map = new HashMap<>();
			for( int i = 0; i < arguments.length; i += 2 ) {
				Object value = arguments[i + 1];
				map.put( (String) arguments[i], value instanceof Value ? (Value) value
					: value instanceof Integer ? new Value( (Integer) value ) : new Value( String.valueOf( value ) ) );
			}
			// view is null until open() has run, so act, edit and entry need it first.
			session.handle( () -> view.performAction( session, command, view.getRef(), null, map, session.getCurrentTransaction() ) );
		}

		/** Sets the value of the document's entry, as the front end does, in the manager's session. */
		void edit( Document document, String field, Value value ) {
			session.handle( () -> entry( document ).setFieldValue( field, value ) );
		}

		Entry entry( Document document ) {
			return (Entry) view.getView( ref( document ) );
		}

		Gui5Ref ref( Document document ) {
			return view.getRef( document );
		}

		/** The document as stored now. */
		Document stored( Document document ) throws Exception {
			return application.getDocument( document.createDocumentLink() );
		}

		private static void link( Document parent, String field, Document child ) throws Exception {
			// Appends to the field's list, or starts one if the field is missing, then saves the
			// parent.
			ValueList links = parent.has( field ) ? parent.collectionValue( field ) : new ValueList();
			links.add( new Value( child.createDocumentLink() ) );
			parent.setValue( field, links );
			parent.saveQuietly();
		}
	}

	/** The first working day of the plans, the Monday after next: the plans lie ahead, where the calculation plans. */
	static final LocalDate MONDAY = LocalDate.now().with( TemporalAdjusters.next( DayOfWeek.MONDAY ) ).plusWeeks( 1 );

	/** The date of the day of the plans' month, which starts on a Sunday: day 2 is the Monday. */
	static LocalDate date( int day ) {
		// Day 2 is MONDAY and day 1 the Sunday before. Day 6 is that Friday, day 9 the next
		// Monday, day 20 a Friday, day 23 a Monday three weeks on, and day 31 a Tuesday.
		return MONDAY.plusDays( day - 2 );
	}

	static Value day( int day ) {
		LocalDate date = date( day );
		return new Value( new DateTime( date.getYear(), date.getMonthValue(), date.getDayOfMonth() ) );
	}

	/** The day written as the view shows it (dd.MM.yyyy). */
	static String shown( int day ) {
		return date( day ).format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );
	}

	static Value selection( Gui5Ref... refs ) {
		// Refs go as their strings; no refs give an empty selection.
		ValueList list = new ValueList();
		for( Gui5Ref ref : refs ) {
			list.add( new Value( ref.toString() ) );
		}
		return new Value( list );
	}

	/**
	 * The view shows the project with its process, the process's job and the milestone, with their dates; the project
	 * it was given keeps its planning dates, though the view's range reaches beyond them.
	 */
	@Test
	void opensOnTheProjectsEntries() throws Exception {
		Plan plan = new Plan();
		Gui5ProjectPlanning view = plan.open();

		List<String> shown = new ArrayList<>();
		for( Gui5EnabledView entry : view.getViewList() ) {
			shown.add( entry.getClass().getSimpleName() + " " + entry.getFieldValue( "start" ).dateValue().getDateString()
				+ "-" + entry.getFieldValue( "end" ).dateValue().getDateString() );
		}
		// Entries come in structure order: the project, the process, its job, then the milestone.
		assertEquals( List.of( "ProjectEntry " + shown( 2 ) + "-" + shown( 31 ), "ProcessEntry " + shown( 2 ) + "-" + shown( 20 ),
			"JobEntry " + shown( 2 ) + "-" + shown( 6 ), "MilestoneEntry " + shown( 23 ) + "-" + shown( 23 ) ), shown );
		assertEquals( plan.ref( plan.process ), view.getParentRef( plan.ref( plan.job ) ) );
		assertEquals( 16.0, plan.entry( plan.job ).getFieldValue( "EstimatedTime" ).doubleValue() );
		// plan.project is the object the view was given, not a reread copy.
		assertEquals( day( 2 ), plan.project.getValue( "ProjectBeginDatePlanning" ) );
		assertEquals( day( 31 ), plan.project.getValue( "ProjectEndDatePlanning" ) );
	}

	/** A job entry's new end and estimated time are stored in the Job document when the view saves. */
	@Test
	void savingTheViewStoresAJobsEdit() throws Exception {
		Plan plan = new Plan();
		plan.open();

		plan.edit( plan.job, "end", day( 10 ) );
		plan.edit( plan.job, "EstimatedTime", new Value( 24.0 ) );
		plan.act( "Save" );

		Document stored = plan.stored( plan.job );
		assertEquals( day( 10 ), stored.getValue( "EndDatePlanning" ) );
		assertEquals( 24.0, stored.doubleValue( "EstimatedTime" ) );
		// The begin was not edited and stays on day 2.
		assertEquals( day( 2 ), stored.getValue( "BeginDatePlanning" ) );
	}

	/** A job added to a process, one moved to another process and one removed are stored so when the view saves. */
	@Test
	void addedMovedAndRemovedEntriesAreStored() throws Exception {
		Plan plan = new Plan();
		Document other = plan.process( 9, 20 );
		Document removed = plan.job( other, 9, 13, 8 );
		Gui5ProjectPlanning view = plan.open();

		plan.act( "Create", "Field", "Jobs", "Selection", selection( plan.ref( plan.process ) ) );
		// plan.job moves to the first place of the other process.
		plan.act( "moveEntry", "entry", plan.ref( plan.job ), "parent", plan.ref( other ), "index", 0 );
		plan.act( "Remove", "Selection", selection( plan.ref( removed ) ) );
		// With plan.job moved out, the first entry below the process is the new job.
		Gui5EnabledView added = view.getView( view.getStructure( plan.ref( plan.process ) ).iterator().next().getRef() );
		plan.edit( added.getDocument(), "Employee", new Value( plan.manager.createDocumentLink() ) );
		plan.act( "Save" );

		ValueList jobs = plan.stored( plan.process ).collectionValue( "Jobs" );
		assertEquals( 1, jobs.size() );
		assertEquals( added.getDocument().createDocumentLink(), jobs.get( 0 ).documentLinkValue() );
		assertEquals( plan.process.createDocumentLink(), plan.stored( added.getDocument() ).documentLinkValue( "Process" ) );
		// A ValueList prints as its links in brackets; the other process holds only the moved job.
		assertEquals( "[" + plan.job.createDocumentLink() + "]", String.valueOf( plan.stored( other ).collectionValue( "Jobs" ) ) );
		assertEquals( other.createDocumentLink(), plan.stored( plan.job ).documentLinkValue( "Process" ) );
		assertFalse( plan.application.getDefaultDatastore().contains( removed.createDocumentLink() ) );
	}

	/**
	 * A job created below the process, saved with its manager, is stored with the process's dates and 0 h, and the
	 * detailed capacity chart of the manager, the project's team, runs on it: the new job adds nothing to the first job's
	 * 16 h, 40 % of the manager's first week.
	 */
	@Test
	void aJobCreatedBelowAProcessTakesItsDates() throws Exception {
		Plan plan = new Plan();
		plan.manager.setValue( "MaxCapability", new Value( 100.0 ) );
		plan.application.getDefaultDatastore().store( plan.manager );
		plan.project.setValue( "ProjectTeam", new Value( TestServer.links( plan.manager ) ) );
		plan.project.saveQuietly();
		Gui5ProjectPlanning view = plan.open();

		plan.act( "Create", "Field", "Jobs", "Selection", selection( plan.ref( plan.process ) ) );
		// The created job is the entry below the process whose document is not plan.job.
		Gui5EnabledView added = view.getStructure( plan.ref( plan.process ) ).stream().map( info -> view.getView( info.getRef() ) )
			.filter( entry -> !plan.job.getId().equals( entry.getDocument().getId() ) ).findFirst().get();
		plan.edit( added.getDocument(), "Employee", new Value( plan.manager.createDocumentLink() ) );
		plan.act( "Save" );

		Document stored = plan.stored( added.getDocument() );
		assertEquals( day( 2 ), stored.getValue( "BeginDatePlanning" ) );
		assertEquals( day( 20 ), stored.getValue( "EndDatePlanning" ) );
		// A job created below a process takes the process's days, 2 to 20, and no hours.
		assertEquals( 0.0, stored.doubleValue( "EstimatedTime" ) );
		plan.act( "chart", "id", 28 );
		View chart = plan.session.getCurrentView();
		// The chart page is named by the chart document's type and id.
		List<String> page = TestServer.chartPage( plan.application, chart.getDocument().getType() + "_" + chart.getDocument().getId() + ".txt" );
		// The first job's 16 h of the week's 5 × 8 h = 40 h make 40 %; the new job's 0 h add
		// nothing.
		assertTrue( page.stream().anyMatch( line -> line.startsWith( plan.manager.stringValue( "Employee" ) + "\t" ) && line.contains( "\t40.00\t" ) ),
			String.valueOf( page ) );
	}

	/**
	 * A project without processes or milestones gets a process and a milestone by Create, the new process, without jobs,
	 * two jobs; saved, each is stored below its parent, the three with one ProcessId.
	 */
	@Test
	void theFirstEntriesBelowAProjectAndAProcessAreCreated() throws Exception {
		Plan plan = new Plan();
		// Both lists are stored empty, so Create adds the first entries.
		plan.project.setValue( "Processes", new ValueList() );
		plan.project.setValue( "Milestones", new ValueList() );
		plan.project.saveQuietly();
		Gui5ProjectPlanning view = plan.open();

		plan.act( "Create", "Field", "Processes", "Selection", selection( plan.ref( plan.project ) ) );
		plan.act( "Create", "Field", "Milestones", "Selection", selection( plan.ref( plan.project ) ) );
		// The process, created first, is the first entry below the project.
		Gui5Ref process = view.getStructure( plan.ref( plan.project ) ).iterator().next().getRef();
		plan.act( "Create", "Field", "Jobs", "Selection", selection( process ) );
		plan.act( "Create", "Field", "Jobs", "Selection", selection( process ) );
		plan.act( "Save" );

		List<Document> entries = view.getViewList().stream().map( entry -> entry.getDocument() ).collect( Collectors.toList() );
		// The view lists depth first: the jobs below the process come before the milestone.
		assertEquals( List.of( "Project", "Process", "Job", "Job", "Milestone" ), entries.stream().map( Document::getType ).collect( Collectors.toList() ) );
		Document stored = plan.stored( plan.project );
		assertEquals( "[" + entries.get( 1 ).createDocumentLink() + "]", String.valueOf( stored.collectionValue( "Processes" ) ) );
		assertEquals( "[" + entries.get( 4 ).createDocumentLink() + "]", String.valueOf( stored.collectionValue( "Milestones" ) ) );
		assertEquals( entries.get( 1 ).createDocumentLink(), plan.stored( entries.get( 2 ) ).documentLinkValue( "Process" ) );
		assertEquals( entries.get( 1 ).createDocumentLink(), plan.stored( entries.get( 3 ) ).documentLinkValue( "Process" ) );
		// the process takes its ProcessId from a new job, its jobs take the process's
		Value processId = plan.stored( entries.get( 1 ) ).getValue( "ProcessId" );
		assertFalse( processId.isNull() || processId.stringValue().isEmpty() );
		assertEquals( List.of( processId, processId ), List.of( plan.stored( entries.get( 2 ) ).getValue( "ProcessId" ),
			plan.stored( entries.get( 3 ) ).getValue( "ProcessId" ) ) );
	}

	/** Two jobs created below a process holding one are stored in its Jobs after it, and the reopened view shows the three. */
	@Test
	void jobsCreatedBelowAProcessStayInIt() throws Exception {
		Plan plan = new Plan();
		plan.open();

		plan.act( "Create", "Field", "Jobs", "Selection", selection( plan.ref( plan.process ) ) );
		plan.act( "Create", "Field", "Jobs", "Selection", selection( plan.ref( plan.process ) ) );
		plan.act( "Save" );

		ValueList jobs = plan.stored( plan.process ).collectionValue( "Jobs" );
		// plan.job stays first, and the two new jobs follow it.
		assertEquals( 3, jobs.size() );
		assertEquals( plan.job.createDocumentLink(), jobs.get( 0 ).documentLinkValue() );
		// open() makes a fresh view, which reads the three jobs from the store.
		assertEquals( 3, plan.open().getStructure( plan.ref( plan.process ) ).size() );
	}

	/**
	 * Below the project holding a subproject, Add Project and createAdditionalProject make two subprojects: saved, each is
	 * a Project of the project, in its Subprojects and shown below it, Passive as the project (the additional one is made so).
	 */
	@Test
	void subprojectsAddedBelowTheProjectAreProjects() throws Exception {
		Plan plan = new Plan();
		Document sub = TestServer.stored( plan.application, "Project", "ParentProject", plan.project );
		// The existing subproject is the first of the Subprojects, so the two new ones are at 1
		// and 2.
		Plan.link( plan.project, "Subprojects", sub );
		Gui5ProjectPlanning view = plan.open();

		plan.act( "Create", "Field", "Subprojects", "Selection", selection( plan.ref( plan.project ) ) );
		plan.act( "createAdditionalProject", "Selection", selection( plan.ref( plan.project ) ) );
		plan.act( "Save" );

		ValueList subprojects = plan.stored( plan.project ).collectionValue( "Subprojects" );
		assertEquals( 3, subprojects.size() );
		List<String> stored = new ArrayList<>();
		for( int i = 1; i < 3; i++ ) {
			Document project = plan.application.getDocument( subprojects.get( i ).documentLinkValue() );
			// Each line gives the type, the parent check, the Active value, and whether the view
			// shows it below the project.
			stored.add( project.getType() + " " + project.documentLinkValue( "ParentProject" ).equals( plan.project.createDocumentLink() ) + " "
				+ project.stringValue( "Active" ) + " " + plan.ref( plan.project ).equals( view.getParentRef( view.getRef( project ) ) ) );
		}
		assertEquals( List.of( "Project true Passive true", "Project true Passive true" ), stored );
	}

	/** Undo takes a job's new end back, redo sets it again. */
	@Test
	void undoTakesAnEditBack() throws Exception {
		Plan plan = new Plan();
		plan.open();

		plan.edit( plan.job, "end", day( 10 ) );
		plan.act( "undo" );
		// Undo brings back day 6, the end the job was stored with.
		assertEquals( day( 6 ), plan.entry( plan.job ).getFieldValue( "end" ) );
		plan.act( "redo" );
		assertEquals( day( 10 ), plan.entry( plan.job ).getFieldValue( "end" ) );
	}

	/** A timing drawn from one process's job to the next gets its order and least days in the timing dialog and is stored so. */
	@Test
	void theTimingDialogSetsTheOrderOfTwoJobs() throws Exception {
		Plan plan = new Plan();
		Document next = plan.process( 9, 20 );
		Document nextJob = plan.job( next, 9, 13, 8 );
		plan.open();

		// Drawn from the end of one process to the start of the next; the dialog then makes it
		// StartStart.
		plan.act( "createTiming", "from", plan.ref( plan.process ), "fromMode", "End", "to", plan.ref( next ), "toMode", "Start" );
		plan.act( "editTimings", "ref", plan.ref( next ) );
		View dialog = plan.session.getCurrentView();
		// The suffix 0 names the first timing the dialog lists for next.
		dialog.getDocument().setValue( "ProjectOrder0", new Value( "StartStart" ) );
		dialog.getDocument().setValue( "MinTime0", new Value( 2 ) );
		dialog.fireAction( "apply" );
		plan.act( "Save" );

		Query query = Query.create( false, "ProjectTiming" );
		// The timing drawn between processes is stored between their jobs: JobA is plan.job, JobB
		// is nextJob.
		query.add( Query.exp( "JobB", "=", new Value( nextJob.createDocumentLink() ) ) );
		Document timing = plan.application.performQuery( query ).getDocument( 0 );
		assertEquals( plan.job.createDocumentLink(), timing.documentLinkValue( "JobA" ) );
		assertEquals( "StartStart", timing.stringValue( "ProjectOrder" ) );
		assertEquals( 2, timing.intValue( "MinTime" ) );
	}

	/** The project structure chart runs on the view's project: its page lists the project and its job with their planned days. */
	@Test
	void theStructureChartListsTheProject() throws Exception {
		Plan plan = new Plan();
		plan.open();

		plan.act( "chart", "id", 1 );

		assertEquals( "PerformProjectStructureChart", plan.session.getCurrentView().getDocument().stringValue( "ChartAction" ) );
		List<String> lines = TestServer.chartPage( plan.application, "ProjectChart_null.txt" );
		// The page's third line holds the project's id, its days as LocalDate.toString writes them
		// (yyyy-MM-dd), an empty column and Passive.
		assertEquals( plan.project.getId() + "\t" + date( 2 ) + "\t" + date( 31 ) + "\t\tPassive", lines.get( 2 ) );
		// The job is indented two spaces under the project, with its 16 h and 0.0 %.
		assertEquals( "  Design\t" + date( 2 ) + "\t" + date( 6 ) + "\t16.00\t0.0 %", lines.get( 3 ) );
	}

	/**
	 * A forward calculation, run after the view saved, hands the calculated project back to the view: its job entry
	 * shows the calculated end, unsaved, while the stored job keeps the dates saved.
	 */
	@Test
	void aForwardCalculationIsShownInTheEntries() throws Exception {
		Plan plan = new Plan();
		Gui5ProjectPlanning view = plan.open();
		plan.edit( plan.job, "start", day( 4 ) );

		plan.act( "calculateForward" );

		// Day 8 is as far after the new start, day 4, as day 6 was after day 2; the save before
		// the calculation stored it.
		assertEquals( day( 8 ), plan.stored( plan.job ).getValue( "EndDatePlanning" ) );
		// saved, the project begins on the job's new start, a Wednesday: the 16 h fill the manager's 8 h of it and the next day
		assertEquals( day( 5 ), plan.entry( plan.job ).getFieldValue( "end" ) );
		// The calculated end lives only in the view.
		assertTrue( view.hasUnsavedData( true ) );
	}

	/** A job ending before it starts stops the save: the problem is shown on its process, which stands for its only job. */
	@Test
	void aJobEndingBeforeItsStartIsNotSaved() throws Exception {
		Plan plan = new Plan();
		Gui5ProjectPlanning view = plan.open();

		// Day 1 lies before the job's start on day 2.
		plan.edit( plan.job, "end", day( 1 ) );
		plan.act( "Save" );

		assertEquals( 1, view.getProblems().size() );
		assertEquals( plan.ref( plan.process ), view.getProblems().get( 0 ).ref );
		assertEquals( "end", view.getProblems().get( 0 ).name );
		// The stored job keeps its end on day 6.
		assertEquals( day( 6 ), plan.stored( plan.job ).getValue( "EndDatePlanning" ) );
	}

	/** A predecessor that would close a circle is not taken: the second process keeps the first as its only predecessor. */
	@Test
	void aCircleOfPredecessorsIsRefused() throws Exception {
		Plan plan = new Plan();
		Document next = plan.process( 9, 20 );
		plan.job( next, 9, 13, 8 );
		plan.open();

		// next takes the first process as its predecessor; the second edit would close a circle.
		plan.edit( next, "pre", new Value( plan.entry( plan.process ).getFieldValue( "preIdx" ).stringValue() ) );
		plan.edit( plan.process, "pre", new Value( plan.entry( next ).getFieldValue( "preIdx" ).stringValue() ) );
		plan.act( "Save" );

		Query query = Query.create( false, "ProjectTiming" );
		// Timings are stored between the processes' jobs: one from plan.job, none to it.
		query.add( Query.exp( "JobA", "=", new Value( plan.job.createDocumentLink() ) ) );
		assertEquals( 1, plan.application.performQuery( query ).getDocumentCount() );
		query = Query.create( false, "ProjectTiming" );
		query.add( Query.exp( "JobB", "=", new Value( plan.job.createDocumentLink() ) ) );
		assertEquals( 0, plan.application.performQuery( query ).getDocumentCount() );
	}

	/** Removing the only job of a process removes the process too: both are deleted when the view saves. */
	@Test
	void removingTheLastJobOfAProcessRemovesTheProcess() throws Exception {
		Plan plan = new Plan();
		Gui5ProjectPlanning view = plan.open();

		plan.act( "Remove", "Selection", selection( plan.ref( plan.job ) ) );
		plan.act( "Save" );

		assertFalse( plan.application.getDefaultDatastore().contains( plan.job.createDocumentLink() ) );
		assertFalse( plan.application.getDefaultDatastore().contains( plan.process.createDocumentLink() ) );
		// Only the milestone is left below the project.
		assertEquals( List.of( plan.ref( plan.milestone ) ), view.getStructure( plan.ref( plan.project ) ).stream()
			.map( info -> info.getRef() ).collect( Collectors.toList() ) );
	}

	/** With the menu option ShowProtocol on, a forward calculation keeps its protocol, which ShowLog shows: a row of the job. */
	@Test
	void showLogShowsTheCalculationProtocol() throws Exception {
		Plan plan = new Plan();
		Gui5ProjectPlanning view = plan.open();
		plan.session.handle( () -> view.setFieldValue( "ID_config_menu.showProtocol", new Value( true ) ) );

		plan.act( "calculateForward" );
		plan.act( "ShowLog" );

		String shown = plan.session.getCurrentView().getDialog().getMessage();
		// The protocol is tab separated, with a row naming the job by its link.
		assertTrue( shown.startsWith( "ProjectPlanningProtocol\n" ) && shown.contains( "\t" + plan.job.createDocumentLink() + "\t" ), shown );
	}

	/**
	 * Duplicating a subproject shows its copy below the project at once, expanded; duplicating the opened project stores
	 * its copy below the project's parent.
	 */
	@Test
	void duplicateProjectCopiesBelowTheParent() throws Exception {
		Plan plan = new Plan();
		Document sub = plan.application.createDocument( "Project" );
		TestServer.setValues( sub, "ParentProject", plan.project, "ProjectManagers", TestServer.links( plan.manager ) );
		sub.saveQuietly();
		Plan.link( plan.project, "Subprojects", sub );
		Gui5ProjectPlanning view = plan.open();

		plan.act( "DuplicateProject", "Selection", selection( plan.ref( sub ) ) );

		// The expanded project entries below the project are the subproject and its copy.
		List<Gui5Ref> below = view.getStructure( plan.ref( plan.project ) ).stream().filter( info -> info.getExpanded() )
			.map( info -> info.getRef() ).filter( ref -> view.getView( ref ) instanceof ProjectEntry ).collect( Collectors.toList() );
		assertEquals( 2, below.size() );
		assertTrue( below.contains( plan.ref( sub ) ) );
		// The copy is stored at once, without Save, so the project now holds two subprojects.
		assertEquals( 2, TestServer.reloaded( plan.application, plan.project ).collectionValue( "Subprojects" ).size() );
		plan.act( "Reload" );
		plan.act( "DuplicateProject", "Selection", selection( plan.ref( plan.project ) ) );
		// The projects whose ParentProject is the project's parent are the project and its copy.
		assertEquals( 2, TestServer.linking( plan.application, "Project", "ParentProject", plan.project.followLink( "ParentProject" ) ).getDocumentCount() );
	}
}
