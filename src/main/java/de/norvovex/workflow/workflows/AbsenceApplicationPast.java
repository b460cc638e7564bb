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
 * Workflow for applying for an absence in the past, with the steps of AbsenceApplication.
 */
public class AbsenceApplicationPast extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceApplicationPast( Application application ) {
		// The ballots of this workflow are resolved by the application's Voters component.
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceApplicationPast.name() );
	}

	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
		if( actionDefinitionId == 1 ) {
			// The same recording as AbsenceApplication applies, so these days also pass through
			// the applied-for type.
			AbsenceApplication.record( contextData );
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		AbsenceApplication.decide( contextData, true );
	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
		AbsenceApplication.decide( contextData, false );
	}

	@Override
	public boolean hasStarted( Application application, Map<String, Object> args ) {
		// The check is the same as AbsenceApplication's, so an applied-for absence started by
		// either workflow counts as started for both.
		return AbsenceApplication.pending( application, args );
	}

	/** Starts the application for the employee's absence in the past (see AbsenceApplication.start). */
	public static void start( Application application, Date start, Date end, Employee employee, WorkingTimeType absenceType,
			String comment, String extraField1, Date extraDate, String extraField3, boolean inPast, Boolean mandatoryLeave,
			AfterWorkflowStart afterStart ) {
		// inPast is passed on unchanged. With false, this starts AbsenceApplication, not this
		// workflow.
		AbsenceApplication.start( application, start, end, employee, absenceType, comment, extraField1, extraDate, extraField3, inPast,
			mandatoryLeave, afterStart );
	}
}
