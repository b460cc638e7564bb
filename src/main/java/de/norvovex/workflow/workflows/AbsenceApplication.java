package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Workflow for applying for an absence: the absence is recorded as applied for on the employee's
 * working days of the period, then becomes the absence on approval or denied on rejection.
 */
public class AbsenceApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceApplication( Application application ) {
		// The ballots of this workflow are resolved by the application's Voters component.
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceApplication.name() );
	}

	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
		// Only action 1 records the absence; every other init action does nothing.
		if( actionDefinitionId == 1 ) {
			record( contextData );
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		decide( contextData, true );
	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
		decide( contextData, false );
	}

	@Override
	public boolean hasStarted( Application application, Map<String, Object> args ) {
		// The workflow counts as started while an applied-for absence of the employee, period and
		// type exists.
		return pending( application, args );
	}

	/** Keeps the workflow's employee, period and absence for its later steps. */
	static void keep( ContextData contextData ) {
		for( String var : new String[] { EMPLOYEE_LINK_VAR, BEGIN_VAR, END_VAR, ABSENCE_TYPE_VAR } ) {
			// The later steps read these variables back with unpersist, so they must be persisted
			// at init.
			contextData.persistVar( var );
		}
	}

	/** Keeps the workflow's employee, period and absence, and records the absence applied for on its working days. */
	static void record( ContextData contextData ) throws WorkflowException {
		// The variables are kept first, because the steps below unpersist them.
		keep( contextData );
		try {
			WorkingTimeType type = absenceType( contextData );
			// The days are first created with the plain absence type, then turned into its
			// applied-for type by change. Every working time of the period with the plain type is
			// turned, not only those just created.
			employee( contextData ).createAbsences( contextData.getApplication().getComponentOfType( Projectile.class ),
				contextData.unpersist( BEGIN_VAR ).dateValue().getTime(), contextData.unpersist( END_VAR ).dateValue().getTime(), type,
				(String) contextData.getTransientVars().get( "comment" ), null );
			change( contextData, type, WorkingTimeType.getAppliedForType( type ) );
		} catch( Exception e ) {
			// Any failure, including one from change after the absences were created, becomes a
			// WorkflowException.
			throw new WorkflowException( "Cannot record the absence applied for", e );
		}
	}

	/** The absence applied for becomes the absence (approved) or its denied type. */
	static void decide( ContextData contextData, boolean approved ) throws WorkflowException {
		try {
			WorkingTimeType type = absenceType( contextData );
			// Only days still marked applied for change. Approval sets the plain type; rejection
			// sets the denied type.
			change( contextData, WorkingTimeType.getAppliedForType( type ), approved ? type : WorkingTimeType.getDeniedType( type ) );
		} catch( Exception e ) {
			throw new WorkflowException( "Cannot decide on the absence applied for", e );
		}
	}

	/** Whether the employee's absence of the arguments is still applied for. */
	static boolean pending( Application application, Map<String, Object> args ) {
		try {
			DocumentLink link = (DocumentLink) args.get( EMPLOYEE_LINK_VAR );
			// The employee is read without access control, whatever the current user's rights.
			link.setAccessControl( false );
			return new EmployeeDocument( application.getDocument( link ) ).findAppliedForAbsences( (Date) args.get( BEGIN_VAR ),
				(Date) args.get( END_VAR ), WorkingTimeType.forName( (String) args.get( ABSENCE_TYPE_VAR ) ) ).size() > 0;
		} catch( Exception e ) {
			// Any failure, such as a missing argument, is logged and reported as not started.
			application.log( e );
			return false;
		}
	}

	static WorkingTimeType absenceType( ContextData contextData ) throws Exception {
		return WorkingTimeType.forName( contextData.unpersist( ABSENCE_TYPE_VAR ).stringValue() );
	}

	static EmployeeDocument employee( ContextData contextData ) throws Exception {
		DocumentLink link = contextData.unpersist( EMPLOYEE_LINK_VAR ).documentLinkValue();
		link.setAccessControl( false );
		return new EmployeeDocument( contextData.getApplication().getDocument( link ) );
	}

	/** The employee's working times of the workflow's period recorded as the one presence take the other. */
	private static void change( ContextData contextData, WorkingTimeType from, WorkingTimeType to ) throws Exception {
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", contextData.unpersist( EMPLOYEE_LINK_VAR ) ) );
		query.add( Query.exp( "Presence", "=", new Value( from.getName() ) ) );
		// Both ends of the period are inclusive.
		query.add( Query.exp( "Date", ">=", contextData.unpersist( BEGIN_VAR ) ) );
		query.add( Query.exp( "Date", "<=", contextData.unpersist( END_VAR ) ) );
		for( Document workingTime : contextData.getApplication().performQuery( query ) ) {
			workingTime.setValue( "Presence", to.getName() );
			// Each working time is saved on its own, so a failure part way leaves the earlier ones
			// changed.
			workingTime.save( true );
		}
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
		// inPast picks the workflow type that is started.
		start( application, inPast ? ProjectileWorkflow.Type.AbsenceApplicationPast : ProjectileWorkflow.Type.AbsenceApplication, args, afterStart );
	}

	/** The arguments every absence workflow takes: the employee, the period and the absence. */
	static Map<String, Object> arguments( Date start, Date end, Employee employee, WorkingTimeType absenceType, String comment ) {
		Map<String, Object> args = new HashMap<String, Object>();
		// pending and the steps read these keys back as EMPLOYEE_LINK_VAR, BEGIN_VAR, END_VAR and
		// ABSENCE_TYPE_VAR, so those names must stay equal to the keys here. The employee must be
		// a DocumentBasedEntity.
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
		// The configuration is looked up by the type's name for the application's client.
		WorkflowConfig config = (WorkflowConfig) realm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, type.name() );
		( (WorkflowStarting) application.getComponentOfType( WorkflowStarting.class ) ).startWorkflow( application, config, args, afterStart );
	}
}
