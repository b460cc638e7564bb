package de.norvovex.modules.aventis;

import static de.norvovex.projectile.TestServer.stored;
import static de.norvovex.projectile.TestServer.linking;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.TrackingView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProjectCreationTemplateViewConfigTest {

	/** The records of the template "Bau" with its subproject "Walls" and the given rows under it. */
	@SafeVarargs
	private static List<Map<String, Value>> walls( Map<String, Value>... rows ) {
		// The given rows come third onward, so a predecessor "3" names the first of them and "4"
		// the second. The TOP name "Projektschablone Bau" makes the template "Bau": the key add
		// selects and the description of the stored project.
		List<Map<String, Value>> records = new ArrayList<>( List.of( record( "TOP", "Projektschablone Bau" ), record( "SUB", "Walls" ) ) );
		records.addAll( List.of( rows ) );
		return records;
	}

	/** A record of the template list: its type column marked, the name and the given columns set (null: empty), the others empty. */
	private static Map<String, Value> record( String type, String name, String... columns ) {
		Map<String, Value> record = new HashMap<>();
		for( String column : new String[] { "TOP", "SUB", "JOB", "MS", "Create", "SUB_Item", "SUB_CostCategory", "SUB_CostBasis",
			"JOB_Occupation", "JOB_MS_Employee", "JOB_EstimatedTime", "JOB_PercentLP", "JOB_MS_Predecessors" } ) {
			// Every column starts as the empty value. Only the type column, the name and the
			// non-null given columns replace it.
			record.put( column, new Value( (byte) 0 ) );
		}
		record.put( type, new Value( "x" ) );
		record.put( "Name", new Value( name ) );
		for( int i = 0; i < columns.length; i += 2 ) {
			// A null value keeps that column empty instead of storing a value.
			if( columns[i + 1] != null ) {
				record.put( columns[i], new Value( columns[i + 1] ) );
			}
		}
		return record;
	}

	/** A project under a top project, planned in March 2026, with a calendar of 8-hour days. */
	private static Document site( Application application ) throws Exception {
		// The job's planned begin is expected to equal this site's ProjectBeginDatePlanning, 2
		// March 2026.
		Document top = TestServer.topProject( application );
		top.setValue( "Priority", "Priority:3" );
		top.saveQuietly();
		Document site = stored( application, "Project" );
		site.setValue( "ParentProject", top.createDocumentLink() );
		site.setValue( "Priority", "Priority:3" );
		site.setValue( "ProjectBeginDatePlanning", new DateTime( 2026, 3, 2 ) );
		site.setValue( "ProjectEndDatePlanning", new DateTime( 2026, 3, 31 ) );
		site.saveQuietly();
		Document calendar = stored( application, "Calendar" );
		calendar.setValue( "WorkingHoursDay", 8.0 );
		calendar.saveQuietly();
		return site;
	}

	/** A job record of the template for a stored occupation and employee, with the predecessors given. */
	private static Map<String, Value> job( Application application, String name, String predecessors ) {
		Document employee = stored( application, "Employee" );
		// Links go in as their string form, as in the template list. The estimate "16" comes back
		// as 16.0 hours.
		return record( "JOB", name, "JOB_Occupation", stored( application, "Occupation" ).createDocumentLink().toString(),
			"JOB_MS_Employee", employee.createDocumentLink().toString(), "JOB_EstimatedTime", "16", "JOB_MS_Predecessors",
			predecessors );
	}

	/** Opens the view of the template "Bau" of the records and adds it to the site, as a planner; answers the view. */
	private static TrackingView add( Application application, Document site, List<Map<String, Value>> records ) throws Exception {
		return add( application, site, records, 1 );
	}

	/** As add, with the given number of copies of the template chosen. */
	private static TrackingView add( Application application, Document site, List<Map<String, Value>> records, int copies )
		throws Exception {
		// The planner's Login must match the one asUser runs as.
		Document employee = stored( application, "Employee" );
		employee.setValue( "Login", "ptv.planner" );
		employee.saveQuietly();
		Map<String, Integer> selection = new HashMap<>();
		selection.put( "Bau", copies );
		return TestServer.asUser( application, "ptv.planner", () -> {
			// The view is shown before "add" is fired on it, all as the planner.
			TrackingView view = ProjectCreationTemplateViewConfig.createView( application, records, selection, site.createDocumentLink() );
			application.show( view );
			view.fireAction( "actionEvent:add" );
			return view;
		} );
	}

	/**
	 * The template "Bau" (a subproject "Walls" with the job "Brickwork" and the milestone "Handover") added to a project
	 * is stored as the project "Bau" under it, with the subproject, its job planned in the parent's dates and the
	 * milestone.
	 */
	@Test
	void aTemplateIsStoredAsAProjectUnderTheParent() throws Exception {
		Application application = TestServer.application();
		Document site = site( application );
		List<Map<String, Value>> records = walls( job( application, "Brickwork", null ), record( "MS", "Handover" ) );

		// A closed view means the add went through; the loop test expects it to stay open.
		assertTrue( add( application, site, records ).isClosed() );
		CollectionDocument bau = linking( application, "Project", "ParentProject", site );
		assertEquals( 1, bau.getDocumentCount() );
		assertEquals( "Bau", bau.getDocument( 0 ).stringValue( "Description" ) );
		CollectionDocument walls = linking( application, "Project", "ParentProject", bau.getDocument( 0 ) );
		assertEquals( "Walls", walls.getDocument( 0 ).stringValue( "Description" ) );
		CollectionDocument jobs = linking( application, "Job", "Project", walls.getDocument( 0 ) );
		assertEquals( 1, jobs.getDocumentCount() );
		assertEquals( "Brickwork", jobs.getDocument( 0 ).stringValue( "Description" ) );
		assertEquals( 16.0, jobs.getDocument( 0 ).doubleValue( "EstimatedTime" ) );
		assertEquals( new DateTime( 2026, 3, 2 ), jobs.getDocument( 0 ).dateTimeValue( "BeginDatePlanning" ) );
		assertEquals( "Handover", linking( application, "Milestone", "Project", walls.getDocument( 0 ) ).getDocument( 0 )
			.stringValue( "Description" ) );
	}

	/** Two copies chosen of the template "Bau", the last block of the list, are both stored under the project "Bau". */
	@Test
	void twoCopiesOfTheLastTemplateAreBothStored() throws Exception {
		Application application = TestServer.application();
		Document site = site( application );
		add( application, site, walls( job( application, "Brickwork", null ) ), 2 );

		Document bau = linking( application, "Project", "ParentProject", site ).getDocument( 0 );
		// Two copies give two subprojects "Walls" under a single project "Bau".
		assertEquals( 2, linking( application, "Project", "ParentProject", bau ).getDocumentCount() );
	}

	/** A job naming the row of another job as predecessor ("3AA": start to start) is stored with that timing. */
	@Test
	void aPredecessorIsStoredAsTheTimingOfTheJobs() throws Exception {
		Application application = TestServer.application();
		Document site = site( application );
		// "Plaster" names row 3, "Brickwork", with the order "StartStart".
		List<Map<String, Value>> records = walls( job( application, "Brickwork", null ), job( application, "Plaster", "3StartStart" ) );
		add( application, site, records );

		Document bau = linking( application, "Project", "ParentProject", site ).getDocument( 0 );
		// The timing is stored under the project "Bau", not under the subproject.
		CollectionDocument timings = linking( application, "ProjectTiming", "Project", bau );
		assertEquals( 1, timings.getDocumentCount() );
		assertEquals( "Brickwork", timings.getDocument( 0 ).getLinked( "JobA.Description", false ).stringValue() );
		assertEquals( "Plaster", timings.getDocument( 0 ).getLinked( "JobB.Description", false ).stringValue() );
		assertEquals( "StartStart", timings.getDocument( 0 ).stringValue( "ProjectOrder" ) );
	}

	/** Predecessors forming a loop are reported, nothing is stored and the view stays open to correct them. */
	@Test
	void aTimingLoopStoresNothing() throws Exception {
		Application application = TestServer.application();
		Document site = site( application );
		// "Brickwork" (row 3) waits for row 4 and "Plaster" (row 4) for row 3, which makes a loop.
		List<Map<String, Value>> records = walls( job( application, "Brickwork", "4" ), job( application, "Plaster", "3" ) );

		TrackingView view = add( application, site, records );
		assertFalse( view.isClosed() );
		assertEquals( "Timing loop detected", view.getDialogs().get( 0 ).getMessage() );
		assertEquals( 0, linking( application, "Project", "ParentProject", site ).getDocumentCount() );
	}
}
