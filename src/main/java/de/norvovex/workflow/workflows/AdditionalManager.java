package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for confirming an additional manager of a project.
 */
public class AdditionalManager extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AdditionalManager( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AdditionalManager.name() );
	}

	/**
	 * The project's additional managers (the employees in APL and ZPL) join its managers
	 * (ProjectManagers); with replace, those the old version held there and that changed leave them.
	 */
	public static void copyAPLZPL( Document project, Document old, boolean replace ) {
		ValueList managers = project.collectionValue( "ProjectManagers" );
		for( String field : new String[] { "APL", "ZPL" } ) {
			Value manager = project.getValue( field );
			// The old holder leaves only with replace, an old version, an old value and a change.
			// For example, old APL A and new APL B removes A and adds B, even if A was also
			// entered there by hand.
			if( replace && old != null && !old.getValue( field ).isNull() && !old.getValue( field ).equals( manager ) ) {
				managers.remove( old.getValue( field ) );
			}
			if( !manager.isNull() && !managers.contains( manager ) ) {
				// Each manager is added once.
				managers.add( manager );
			}
		}
		// The project is only set here, not saved.
		project.setValue( "ProjectManagers", managers );
	}
}
