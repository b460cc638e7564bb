package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for confirming overtime.
 */
public class OverTimeConfirmation extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow is identified by the name of its ProjectileWorkflow.Type constant, so renaming
	 * that constant changes the identifier.
	 */
	public OverTimeConfirmation( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.OverTimeConfirmation.name() );
	}

	/**
	 * The special time of the employee in the month up to the day: the hours the employee
	 * tracked (time bits of the employee's jobs) in occupations the settings count as special
	 * time (SpecialTimeOccupations).
	 */
	public static double getSpecialTime( Document employee, DateTime end ) {
		Application application = employee.getApplication();
		ValueList occupations = application.getComponentOfType( Projectile.class ).getSettings().getSpecialTimeOccupations();
		// The period runs from midnight on the first of end's month up to end. For example, end on
		// the 17th covers days 1 to 17.
		DateTime begin = new DateTime( end ).dateOnly();
		begin.set( java.util.Calendar.DAY_OF_MONTH, 1 );
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( DocumentType.TIME_BIT + ".Job", "->", "Job" ) );
		query.add( Query.exp( "Job.Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
		query.add( Query.exp( "Date", "<=", new Value( end ) ) );
		double hours = 0;
		for( Document timeBit : application.performQuery( query ) ) {
			// Time bits without an occupation are skipped. With no special-time occupations in the
			// settings, the result is 0.
			if( !timeBit.getValue( "Occupation" ).isNull() && occupations.contains( timeBit.getValue( "Occupation" ) ) ) {
				hours += timeBit.doubleValue( "Time" );
			}
		}
		return hours;
	}
}
