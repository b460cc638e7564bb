package de.norvovex.workflow.workflows;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.HashMap;
import java.util.Map;

/**
 * Workflow for requesting resources of another unit.
 */
public class OtherUnitResources extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow is identified by the name of its ProjectileWorkflow.Type constant, which is
	 * also used when starting it.
	 */
	public OtherUnitResources( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.OtherUnitResources.name() );
	}

	/**
	 * Starts the workflow for each employee new in the project's team (against the old version) who
	 * belongs to another unit (Unit) than the project.
	 */
	public static void startWorkflowOtherResources( Document project, Document old ) {
		Application application = project.getApplication();
		WorkflowStarting workflowStarting = (WorkflowStarting) application.getComponentOfType( WorkflowStarting.class );
		WorkflowConfigRealm realm = (WorkflowConfigRealm) application.getComponentOfType( WorkflowConfigRealm.class );
		// Members are compared as Values, and anyone already in the old team is skipped, so a save
		// without team changes starts nothing.
		ValueList oldTeam = old.collectionValue( "ProjectTeam" );
		for( Value member : project.collectionValue( "ProjectTeam" ) ) {
			if( oldTeam.contains( member ) ) {
				continue;
			}
			try {
				Document employee = application.getDocument( member.documentLinkValue() );
				// Only employees whose Unit list lacks the project's Unit get a workflow, one
				// workflow per such new member.
				if( !employee.collectionValue( "Unit" ).contains( project.getValue( "Unit" ) ) ) {
					Map<String, Object> args = new HashMap<>();
					args.put( "project", project.createDocumentLink() );
					args.put( "employee", member.documentLinkValue() );
					// The configuration is looked up by client id and this workflow's type name
					// for every single start.
					WorkflowConfig config = (WorkflowConfig) realm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG,
						ProjectileWorkflow.Type.OtherUnitResources.name() );
					workflowStarting.startWorkflow( application, config, args, AfterWorkflowStart.NO_ACTION );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
	}
}
