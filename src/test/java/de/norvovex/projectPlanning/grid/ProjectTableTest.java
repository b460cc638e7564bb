package de.norvovex.projectPlanning.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.access.User;
import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.EmergencyFlags;
import de.norvovex.projectile.TestServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The project planning table as its host serves it to a web user: the table of the project shown,
 * its rows and timings out as JSON, the client's edits back in.
 */
class ProjectTableTest {

	/** A project with a subproject, a process of two jobs, a milestone in each and a timing from the process to the first. */
	private static final class Tree {
		Application application;
		Document top;
		Document sub;
		Document job1;
		Document job2;
		Document milestone;
		Document handover;
		String processId;
	}

	/** A document stored as is, without its template's listener. */
	private static Document stored( Application application, String type, Object... values ) throws Exception {
		Document document = FigureTests.create( application, type, values );
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** The Monday after next, the project's first day: the plans lie ahead, where the calculation plans. */
	private static final LocalDate MONDAY = LocalDate.now().with( TemporalAdjusters.next( DayOfWeek.MONDAY ) ).plusWeeks( 1 );

	/** The date the days after the Monday. */
	private static DateTime date( int days ) {
		// MONDAY lies 8 to 14 days ahead: on a Wednesday, next(MONDAY) is 5 days on and the added
		// week makes 12; on a Monday, 7 and 14. Day 0 is therefore always a Monday and day 29 a
		// Tuesday.
		LocalDate date = MONDAY.plusDays( days );
		return new DateTime( date.getYear(), date.getMonthValue(), date.getDayOfMonth() );
	}

	private static Value day( int days ) {
		return new Value( date( days ) );
	}

	/** The date the days after the Monday as the client writes it (yyyy-MM-dd). */
	private static String iso( int days ) {
		return MONDAY.plusDays( days ).toString();
	}

	private static Tree tree() throws Exception {
		Application server = TestServer.application();
		Tree tree = new Tree();
		Application application = tree.application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		TestServer.standardCalendar( application );
		Document employee = TestServer.branchEmployee( application, "PT" );
		// A fresh Employee value per tree, so no two trees' employees share one.
		employee.setValue( "Employee", "planner" + UUID.randomUUID() );
		employee.setValue( "Name", "Planner" );
		employee.setValue( "Active", new Value( true ) );
		// With the standard calendar this gives the 8 h days the forward calculation test counts
		// on.
		employee.setValue( "WorkTime", 100.0 );
		application.getDefaultDatastore().store( employee );
		tree.top = stored( application, "Project", "Number", "P1", "Description", "Top",
			"ProjectBeginDatePlanning", day( 0 ), "ProjectEndDatePlanning", day( 29 ) );
		tree.sub = stored( application, "Project", "Number", "P1.1", "Description", "Sub", "ParentProject", tree.top,
			"ProjectBeginDatePlanning", day( 7 ), "ProjectEndDatePlanning", day( 18 ) );
		// stored() has already stored both projects; they are stored again with the employee as
		// manager.
		for( Document project : new Document[] { tree.top, tree.sub } ) {
			project.collectionValue( "ProjectManagers" ).add( employee.createDocumentLink() );
			application.getDefaultDatastore().store( project );
		}
		Document occupation = stored( application, "Occupation", "Name", "Design work" );
		tree.processId = UUID.randomUUID().toString();
		// 24 h is the sum of the jobs' 8 h and 16 h; the first test reads it back as the process
		// row's plt.
		Document process = stored( application, "Process", "Project", tree.top, "ProcessId", tree.processId, "ProcessNumber", "10",
			"EstimatedTime", 24.0 );
		tree.job1 = stored( application, "Job", "Number", "1", "Description", "Sketch", "Project", tree.top, "Process", process,
			"ProcessId", tree.processId, "ProcessNumber", "10", "Employee", employee, "Occupation", occupation, "EstimatedTime", 8.0,
			"BeginDatePlanning", day( 0 ), "EndDatePlanning", day( 4 ) );
		tree.job2 = stored( application, "Job", "Number", "2", "Description", "Draw", "Project", tree.top, "Process", process,
			"ProcessId", tree.processId, "ProcessNumber", "10", "Employee", employee, "Occupation", occupation, "EstimatedTime", 16.0,
			"BeginDatePlanning", day( 0 ), "EndDatePlanning", day( 4 ) );
		// The jobs already point at the process; its Jobs links follow, and the process is stored
		// once more.
		process.collectionValue( "Jobs" ).add( tree.job1.createDocumentLink() );
		process.collectionValue( "Jobs" ).add( tree.job2.createDocumentLink() );
		application.getDefaultDatastore().store( process );
		tree.milestone = stored( application, "Milestone", "Number", "M1", "Description", "Review", "Project", tree.top,
			"Employee", employee, "Date", day( 8 ) );
		// The handover on day 18 is the last date in the tree, and so the end the forward
		// calculation gives the project.
		tree.handover = stored( application, "Milestone", "Number", "M2", "Description", "Handover", "Project", tree.sub,
			"Employee", employee, "Date", day( 18 ) );
		// The timing starts at job1, yet the table lists it from the process row (E_ plus
		// ProcessId), as "es" with bff 2, as the first test asserts.
		stored( application, "ProjectTiming", "JobA", tree.job1, "JobB", tree.milestone, "ProjectOrder", "EndStart", "MinTime", 2.0 );
		return tree;
	}

	/** The table of the project, as the host makes it for the project's view (the project as the view loaded it). */
	private static ProjectTable table( Tree tree ) throws Exception {
		View view = new View( load( tree.top ) );
		tree.application.showView( view );
		ProjectTable table = new ProjectTable( view.getDocument(), 1L );
		// Every test gets a table that has been created once before it saves, caches or
		// calculates.
		table.create( false );
		return table;
	}

	/** The client's row of an entity: its id and type, no children, nothing deleted, and the given values. */
	private static JSONObject row( String id, String type, String... values ) throws Exception {
		JSONObject row = new JSONObject().put( "id", id ).put( "type", type ).put( "children", new JSONArray() ).put( "deleted", new JSONArray() );
		// Values come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for( int i = 0; i < values.length; i += 2 ) {
			row.put( values[i], values[i + 1] );
		}
		return row;
	}

	/** What the client sends on save: the project's row holding the child rows, and the timings. */
	private static String data( Tree tree, JSONArray timings, JSONObject... children ) throws Exception {
		// Row ids carry a type prefix: P_ project, E_ process, J_ job, M_ milestone. New rows and
		// timings have negative ids.
		JSONObject top = row( "P_" + tree.top.getId(), "project" );
		for( JSONObject child : children ) {
			top.getJSONArray( "children" ).put( child );
		}
		return new JSONObject().put( "e", new JSONArray().put( top ) ).put( "t", timings ).toString();
	}

	/** The process row holding the job rows. */
	private static JSONObject process( Tree tree, JSONObject... jobs ) throws Exception {
		// A process row's id is built from the shared ProcessId, not from the Process document's
		// id.
		JSONObject process = row( "E_" + tree.processId, "process" );
		for( JSONObject job : jobs ) {
			process.getJSONArray( "children" ).put( job );
		}
		return process;
	}

	private static JSONObject job( Document job, String... values ) throws Exception {
		return row( "J_" + job.getId(), "job", values );
	}

	private static Document load( Document document ) throws Exception {
		// Read back by link, so assertions see what is stored rather than the object in hand.
		return document.getApplication().getDocument( document.createDocumentLink() );
	}

	/** The stored timings leading to the document. */
	private static CollectionDocument timingsTo( Document target ) {
		return TestServer.linking( target.getApplication(), "ProjectTiming", "JobB", target );
	}

	/** The project's row holds its process (with the jobs), its milestone and its subproject (with its milestone); the timing is listed apart. */
	@Test
	void theProjectTreeComesOutAsRows() throws Exception {
		Tree tree = tree();
		JSONObject json = table( tree ).create( false );

		JSONObject top = json.getJSONArray( "e" ).getJSONObject( 0 );
		assertEquals( "P_" + tree.top.getId(), top.getString( "id" ) );
		JSONArray children = top.getJSONArray( "children" );
		// The children come in this order: the process, the top's milestone, then the subproject.
		JSONObject process = children.getJSONObject( 0 );
		assertEquals( "E_" + tree.processId, process.getString( "id" ) );
		assertEquals( "24.0", process.getString( "plt" ) );
		assertEquals( "Draw", process.getJSONArray( "children" ).getJSONObject( 1 ).getString( "des" ) );
		assertEquals( "16.0", process.getJSONArray( "children" ).getJSONObject( 1 ).getString( "plt" ) );
		assertEquals( iso( 8 ), children.getJSONObject( 1 ).getString( "start" ) );
		JSONObject sub = children.getJSONObject( 2 );
		assertEquals( "project", sub.getString( "type" ) );
		assertEquals( "M_" + tree.handover.getId(), sub.getJSONArray( "children" ).getJSONObject( 0 ).getString( "id" ) );
		JSONObject timing = json.getJSONArray( "t" ).getJSONObject( 0 );
		assertEquals( "E_" + tree.processId + ">M_" + tree.milestone.getId() + " es 2",
			timing.getString( "from" ) + ">" + timing.getString( "to" ) + " " + timing.getString( "type" ) + " " + timing.getString( "bff" ) );
	}

	/** A job row's description, dates and estimated time are stored in the job. */
	@Test
	void anEditedJobIsWrittenBack() throws Exception {
		Tree tree = tree();
		table( tree ).save( data( tree, new JSONArray(),
			process( tree, job( tree.job1, "des", "Sketch again", "start", iso( 7 ), "end", iso( 9 ), "plt", "12" ) ) ) );

		Document job = load( tree.job1 );
		assertEquals( "Sketch again", job.stringValue( "Description" ) );
		assertEquals( 12.0, job.doubleValue( "EstimatedTime" ) );
		assertEquals( date( 7 ), job.dateValue( "BeginDatePlanning" ) );
		assertEquals( date( 9 ), job.dateValue( "EndDatePlanning" ) );
	}

	/** A job row the client added to a process becomes a job of the process, like its first job. */
	@Test
	void aNewJobRowBecomesAJobOfTheProcess() throws Exception {
		Tree tree = tree();
		// A negative id marks a row the client made; it has no document id yet, so the job is
		// found by its description.
		table( tree ).save( data( tree, new JSONArray(), process( tree, row( "-3", "job", "des", "Ink", "plt", "4",
			"start", iso( 3 ), "end", iso( 3 ) ) ) ) );

		Query query = Query.create( false, "Job" );
		query.add( "Description", "=", new Value( "Ink" ) );
		Document job = tree.application.performQuery( query ).getDocument( 0 );
		assertEquals( tree.processId, job.stringValue( "ProcessId" ) );
		assertEquals( tree.top.createDocumentLink(), job.documentLinkValue( "Project" ) );
		assertEquals( 4.0, job.doubleValue( "EstimatedTime" ) );
		assertEquals( date( 3 ), job.dateValue( "EndDatePlanning" ) );
	}

	/** A project row the client added becomes a subproject of the project, shown in its rows. */
	@Test
	void aNewProjectRowBecomesASubproject() throws Exception {
		Tree tree = tree();
		ProjectTable table = table( tree );
		// tree.sub is linked by ParentProject only, and Subprojects is stored empty, so any entry
		// in it afterwards comes from the save.
		tree.top.setValue( "Subprojects", new Value( new ValueList() ) );
		tree.top.saveQuietly();
		table.save( data( tree, new JSONArray(), row( "-7", "project", "des", "Extra", "start", iso( 2 ), "end", iso( 12 ) ) ) );

		Query query = Query.create( false, "Project" );
		query.add( "Description", "=", new Value( "Extra" ) );
		Document sub = tree.application.performQuery( query ).getDocument( 0 );
		assertEquals( tree.top.createDocumentLink(), sub.documentLinkValue( "ParentProject" ) );
		assertTrue( tree.application.getDocument( tree.top.createDocumentLink() ).collectionValue( "Subprojects" ).contains( new Value( sub.createDocumentLink() ) ) );
		// The new subproject is the third child row, after the process and the milestone.
		assertEquals( "P_" + sub.getId(), table.create( false ).getJSONArray( "e" ).getJSONObject( 0 ).getJSONArray( "children" ).getJSONObject( 2 ).getString( "id" ) );
	}

	/** A timing the client added between two milestones is stored with its order and buffer. */
	@Test
	void aNewTimingIsStored() throws Exception {
		Tree tree = tree();
		// "ss" is stored as StartStart, and bff "1" as MinTime 1.
		table( tree ).save( data( tree, new JSONArray().put( new JSONObject().put( "id", "-1" )
			.put( "from", "M_" + tree.milestone.getId() ).put( "to", "M_" + tree.handover.getId() ).put( "type", "ss" ).put( "bff", "1" ) ) ) );

		Document timing = timingsTo( tree.handover ).getDocument( 0 );
		assertEquals( tree.milestone.createDocumentLink(), timing.documentLinkValue( "JobA" ) );
		assertEquals( "StartStart", timing.stringValue( "ProjectOrder" ) );
		assertEquals( 1, timing.intValue( "MinTime" ) );
	}

	/** An edit the client reported before is shown in the difference rows and stored with the next save. */
	@Test
	void aCachedEditIsSavedWithTheRows() throws Exception {
		Tree tree = tree();
		ProjectTable table = table( tree );
		String id = "J_" + tree.job2.getId();
		table.cacheChange( new JSONObject().put( "id", id ).put( "timing", false ).put( "field", "des" ).put( "value", "Draw twice" ).toString() );

		// "ediff" has the shape of "e": the project row, the process as its first child, and job2
		// as the process's second.
		JSONObject diffProcess = table.create( false ).getJSONArray( "ediff" ).getJSONObject( 0 ).getJSONArray( "children" ).getJSONObject( 0 );
		assertEquals( "Draw twice", diffProcess.getJSONArray( "children" ).getJSONObject( 1 ).getString( "des" ) );
		// job2's row carries no values; the description it gets comes from the cache.
		table.save( data( tree, new JSONArray(), process( tree, job( tree.job2 ) ) ) );
		assertEquals( "Draw twice", load( tree.job2 ).stringValue( "Description" ) );
	}

	/** The forward calculation plans a copy of the project from its start: the rows show it once, the project stays as stored. */
	@Test
	void theForwardCalculationIsShownOnce() throws Exception {
		Tree tree = tree();
		ProjectTable table = table( tree );
		table.calculateProjectTable( data( tree, new JSONArray() ), true );

		JSONObject shown = table.create( false ).getJSONArray( "e" ).getJSONObject( 0 );
		// the project's span is that of its processes and milestones, the last one the subproject's milestone
		assertEquals( iso( 18 ), shown.getString( "end" ) );
		// the process's 24 h fill the employee's 8 h days from the Monday, where its jobs began; its jobs share its span
		JSONArray jobs = shown.getJSONArray( "children" ).getJSONObject( 0 ).getJSONArray( "children" );
		// 24 h at 8 h a day fill Monday to Wednesday, days 0 to 2, and both jobs take that span.
		assertEquals( List.of( iso( 0 ), iso( 2 ), iso( 0 ), iso( 2 ) ), List.of( jobs.getJSONObject( 0 ).getString( "start" ),
			jobs.getJSONObject( 0 ).getString( "end" ), jobs.getJSONObject( 1 ).getString( "start" ), jobs.getJSONObject( 1 ).getString( "end" ) ) );
		// The calculation stored nothing: the project still ends on day 29.
		assertEquals( date( 29 ), load( tree.top ).dateValue( "ProjectEndDatePlanning" ) );
		// The calculated rows came out of the first create only; the next one shows the stored end
		// again.
		assertEquals( iso( 29 ), table.create( false ).getJSONArray( "e" ).getJSONObject( 0 ).getString( "end" ) );
	}

	/** Run as a background task, the calculation hands its result back to the table, which passes on that it is done. */
	@Test
	void aBackgroundCalculationSaysItIsDone() throws Exception {
		Tree tree = tree();
		ProjectTable table = table( tree );
		// Set only around the call and cleared in finally, so other tests calculate without
		// background tasks.
		System.setProperty( "bsm.SupportBackgroundTasks", "1" );
		try {
			table.calculateProjectTable( data( tree, new JSONArray() ), true );
		} finally {
			System.clearProperty( "bsm.SupportBackgroundTasks" );
		}

		JSONObject json = table.create( false );
		assertEquals( "The calculation of " + load( tree.top ).getDisplayName( false ) + " is finished", json.getString( "m" ) );
		// The background result reaches the first create after it, with the same end as the direct
		// run.
		assertEquals( iso( 18 ), json.getJSONArray( "e" ).getJSONObject( 0 ).getString( "end" ) );
	}

	/** A value the job can't take stops the save: the job keeps its stored values. */
	@Test
	void aBadNumberLeavesTheJobAsStored() throws Exception {
		Tree tree = tree();
		// "eight" is no number, and the description edit of the same row is not stored either.
		table( tree ).save( data( tree, new JSONArray(), process( tree, job( tree.job1, "des", "Sketch again", "plt", "eight" ) ) ) );

		Document job = load( tree.job1 );
		assertEquals( "Sketch", job.stringValue( "Description" ) );
		assertEquals( 8.0, job.doubleValue( "EstimatedTime" ) );
	}

	/** A field the user may not edit keeps its value; the other edits of the row are stored. */
	@Test
	void aReadOnlyColumnIsNotWritten() throws Exception {
		Tree tree = tree();
		// Enabled false on EstimatedTime is stored with the job, so the table's copy has it too.
		tree.job1.setProperty( "EstimatedTime", "Enabled", new Value( false ) );
		tree.application.getDefaultDatastore().store( tree.job1 );
		table( tree ).save( data( tree, new JSONArray(), process( tree, job( tree.job1, "des", "Sketch again", "plt", "40" ) ) ) );

		Document job = load( tree.job1 );
		assertEquals( "Sketch again", job.stringValue( "Description" ) );
		assertEquals( 8.0, job.doubleValue( "EstimatedTime" ) );
	}

	/** Of the jobs removed from a process, one with tracked time stays, with an error in its row. */
	@Test
	void aJobWithTrackedTimeIsNotDeleted() throws Exception {
		Tree tree = tree();
		stored( tree.application, "TimeBit", "Job", tree.job1, "Time", 2.0, "Date", day( 2 ) );
		ProjectTable table = table( tree );
		JSONObject process = process( tree );
		// The process row has no children and lists both jobs as deleted; only job1 has tracked
		// time.
		process.getJSONArray( "deleted" ).put( "J_" + tree.job1.getId() ).put( "J_" + tree.job2.getId() );
		table.save( data( tree, new JSONArray(), process ) );

		// job2 had no TimeBit, so it is gone from the store.
		assertThrows( DataNotFoundException.class, () -> load( tree.job2 ) );
		JSONArray jobs = table.create( false ).getJSONArray( "e" ).getJSONObject( 0 ).getJSONArray( "children" ).getJSONObject( 0 )
			.getJSONArray( "children" );
		assertEquals( 1, jobs.length() );
		assertEquals( "There have already been job times entered for this job, it must not be deleted",
			jobs.getJSONObject( 0 ).getJSONArray( "errors" ).getJSONObject( 0 ).getString( "text" ) );
	}

	/** A new timing between the ends of a stored one takes its place. */
	@Test
	void aTimingBetweenTheSameEndsReplacesTheOld() throws Exception {
		Tree tree = tree();
		// This timing has the same ends as the stored one from job1, which the table shows from
		// the process; it has no bff.
		table( tree ).save( data( tree, new JSONArray().put( new JSONObject().put( "id", "-1" ).put( "from", "E_" + tree.processId )
			.put( "to", "M_" + tree.milestone.getId() ).put( "type", "ee" ) ) ) );

		CollectionDocument timings = timingsTo( tree.milestone );
		assertEquals( 1, timings.getDocumentCount() );
		assertEquals( "EndEnd", timings.getDocument( 0 ).stringValue( "ProjectOrder" ) );
	}

	/** With the timing backup on, a save that drops every timing asks to restore them, and restoring stores them again. */
	@Test
	void droppedTimingsCanBeRestored() throws Exception {
		Tree tree = tree();
		// The flag is static, so it is reset in finally and later tests run with the backup off.
		EmergencyFlags.activateGui4ProjectPlanningTimingBackup = true;
		try {
			ProjectTable table = table( tree );
			// A timing change is reported first; the save below then drops the one stored timing
			// by sending none.
			table.cacheChange( new JSONObject().put( "id", "1" ).put( "timing", true ).toString() );
			table.save( data( tree, new JSONArray() ) );
			assertEquals( 0, timingsTo( tree.milestone ).getDocumentCount() );
			assertEquals( "RestoreTimings", table.create( false ).getString( "m" ) );

			table.restoreDeletedProjectTimings( "true" );
			assertEquals( 1, timingsTo( tree.milestone ).getDocumentCount() );
			// Unlike elsewhere this is create(true); after restoring, the timing is listed again
			// and the message is empty.
			JSONObject json = table.create( true );
			assertEquals( 1, json.getJSONArray( "t" ).length() );
			assertEquals( "", json.getString( "m" ) );
		} finally {
			EmergencyFlags.activateGui4ProjectPlanningTimingBackup = false;
		}
	}
}
