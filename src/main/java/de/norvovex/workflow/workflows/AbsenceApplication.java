package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Workflow for applying for an absence.
 */
public class AbsenceApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceApplication( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceApplication.name() );
	}

	/**
	 * Starts the application for the employee's absence from start to end (the workflow of
	 * absences in the past with inPast), handing it the absence and what the employee entered.
	 */
	public static void start( Application application, Date start, Date end, Employee employee, WorkingTimeType absenceType,
			String comment, String extraField1, Date extraDate, String extraField3, boolean inPast, Boolean mandatoryLeave,
			AfterWorkflowStart afterStart ) {
		Map<String, Object> args = arguments( start, end, employee, absenceType, comment );
		args.put( "extraField1", extraField1 );
		args.put( "extraDate", extraDate );
		args.put( "extraField3", extraField3 );
		args.put( "mandatoryLeave", mandatoryLeave );
		start( application, inPast ? ProjectileWorkflow.Type.AbsenceApplicationPast : ProjectileWorkflow.Type.AbsenceApplication, args, afterStart );
	}

	/** The arguments every absence workflow takes: the employee, the period and the absence. */
	static Map<String, Object> arguments( Date start, Date end, Employee employee, WorkingTimeType absenceType, String comment ) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put( "employeeLink", ( (DocumentBasedEntity) employee ).getDocument().createDocumentLink() );
		args.put( "begin", start );
		args.put( "end", end );
		args.put( "absenceType", absenceType.getName() );
		args.put( "comment", comment );
		return args;
	}

	/** Starts the workflow of the type with the arguments. */
	static void start( Application application, ProjectileWorkflow.Type type, Map<String, Object> args, AfterWorkflowStart afterStart ) {
		WorkflowConfigRealm realm = (WorkflowConfigRealm) application.getComponentOfType( WorkflowConfigRealm.class );
		WorkflowConfig config = (WorkflowConfig) realm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, type.name() );
		( (WorkflowStarting) application.getComponentOfType( WorkflowStarting.class ) ).startWorkflow( application, config, args, afterStart );
	}
}
