package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.Date;
import java.util.Map;

/**
 * Workflow for applying for the removal of an absence: approval removes the recorded absence of
 * the period.
 */
public class AbsenceRemovalApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceRemovalApplication( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceRemovalApplication.name() );
	}

	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
		if( actionDefinitionId == 1 ) {
			// The variables are only kept; nothing changes until approval.
			AbsenceApplication.keep( contextData );
		}
	}

	/** The recorded absence of the period is removed. */
	public void approvalActions( ContextData contextData ) throws WorkflowException {
		try {
			// This removes the absence of the whole period. Rejection has no actions, so the
			// absence stays.
			AbsenceApplication.employee( contextData ).removeAbsence( contextData.unpersist( BEGIN_VAR ).dateValue().getTime(),
				contextData.unpersist( END_VAR ).dateValue().getTime(), AbsenceApplication.absenceType( contextData ) );
		} catch( Exception e ) {
			throw new WorkflowException( "Cannot remove the absence", e );
		}
	}

	/** Starts the application for removing the employee's absence from start to end. */
	public static void start( Application application, Date start, Date end, Employee employee, WorkingTimeType absenceType,
			Boolean mandatoryLeave, String comment ) {
		// Only the common arguments and mandatoryLeave are passed; there are no extra fields.
		Map<String, Object> args = AbsenceApplication.arguments( start, end, employee, absenceType, comment );
		args.put( "mandatoryLeave", mandatoryLeave );
		// Nothing is done after the start.
		AbsenceApplication.start( application, ProjectileWorkflow.Type.AbsenceRemovalApplication, args, AfterWorkflowStart.NO_ACTION );
	}
}
