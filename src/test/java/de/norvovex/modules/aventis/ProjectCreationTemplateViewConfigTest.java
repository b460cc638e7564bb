package de.norvovex.modules.aventis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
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

	private static Document stored( Application application, String type ) {
		Document document = new Document( application, type );
		document.saveQuietly();
		return document;
	}

	/** A record of the template list: its type column marked, the name and the given columns set, the others empty. */
	private static Map<String, Value> record( String type, String name, String... columns ) {
		Map<String, Value> record = new HashMap<>();
		for( String column : new String[] { "TOP", "SUB", "JOB", "MS", "Create", "SUB_Item", "SUB_CostCategory", "SUB_CostBasis",
			"JOB_Occupation", "JOB_MS_Employee", "JOB_EstimatedTime", "JOB_PercentLP", "JOB_MS_Predecessors" } ) {
			record.put( column, new Value( (byte) 0 ) );
		}
		record.put( type, new Value( "x" ) );
		record.put( "Name", new Value( name ) );
		for( int i = 0; i < columns.length; i += 2 ) {
			record.put( columns[i], new Value( columns[i + 1] ) );
		}
		return record;
	}

	/** The documents of the type whose field links to the document. */
	private static CollectionDocument linking( Application application, String type, String field, Document document ) {
		Query query = Query.create( false, type );
		query.add( Query.exp( field, "=", new Value( document.createDocumentLink() ) ) );
		return application.performQuery( query );
	}

	/**
	 * The template "Bau" (a subproject "Walls" with the job "Brickwork" and the milestone "Handover") added to a project
	 * is stored as the project "Bau" under it, with the subproject, its job planned in the parent's dates and the
	 * milestone.
	 */
	@Test
	void aTemplateIsStoredAsAProjectUnderTheParent() throws Exception {
		Application application = TestServer.application();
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
		Document employee = stored( application, "Employee" );
		employee.setValue( "Login", "ptv.planner" );
		employee.saveQuietly();
		DocumentLink occupation = stored( application, "Occupation" ).createDocumentLink();

		List<Map<String, Value>> records = new ArrayList<>();
		records.add( record( "TOP", "Projektschablone Bau" ) );
		records.add( record( "SUB", "Walls" ) );
		records.add( record( "JOB", "Brickwork", "JOB_Occupation", occupation.toString(), "JOB_MS_Employee",
			employee.createDocumentLink().toString(), "JOB_EstimatedTime", "16" ) );
		records.add( record( "MS", "Handover" ) );
		Map<String, Integer> selection = new HashMap<>();
		selection.put( "Bau", 1 );
		Document login = new Document( application, "User" );
		login.setValue( "Login", "ptv.planner" );
		Exception[] failure = new Exception[1];
		new Application( application, new User( login ) ).handle( () -> {
			try {
				TrackingView view = ProjectCreationTemplateViewConfig.createView( application, records, selection, site.createDocumentLink() );
				application.show( view );
				view.fireAction( "actionEvent:add" );
			} catch( Exception ex ) {
				failure[0] = ex;
			}
		} );
		if( failure[0] != null ) {
			throw failure[0];
		}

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
}
