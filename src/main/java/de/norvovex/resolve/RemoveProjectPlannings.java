package de.norvovex.resolve;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Job;

/**
 * The check that a job's plannings still lie within its planned period once that has changed.
 */
public class RemoveProjectPlannings {

	/**
	 * Adds to the validity (made when null) a warning on the planned end when the job's planned period
	 * changed and plannings of the job (JobPlanning or ProjectPlanning, as configured) lie outside
	 * the new one: they will be removed. The validity is returned unchanged otherwise.
	 */
	public static DocumentValidity checkValidity( Document job, Document original, DocumentValidity validity ) {
		DateTime begin = job.dateTimeValue( "BeginDatePlanning" );
		DateTime end = job.dateTimeValue( "EndDatePlanning" );
		// Nothing is checked for an unsaved job (no id), for a missing planned date, or when
		// neither planned date differs from the original. A change of either date triggers the
		// check.
		if( job.getId() == null || begin == null || end == null
				|| job.getValue( "BeginDatePlanning" ).equals( original.getValue( "BeginDatePlanning" ) )
					&& job.getValue( "EndDatePlanning" ).equals( original.getValue( "EndDatePlanning" ) ) ) {
			return validity;
		}
		// The planning type follows the application's setting.
		Query query = Query.create( false, Job.getUseJobPlannings( job.getApplication() ) ? "JobPlanning" : "ProjectPlanning" );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		int outside = 0;
		for( Document planning : job.getApplication().performQuery( query ) ) {
			DateTime date = planning.dateTimeValue( "Date" );
			// Plannings without a date are not counted. A date on the begin or end itself lies
			// inside.
			if( date != null && ( date.before( begin ) || date.after( end ) ) ) {
				outside++;
			}
		}
		if( outside > 0 ) {
			// Made only when there is something to warn about. The message carries the count; for
			// example, 3 plannings outside give "3 plannings of the job …".
			if( validity == null ) {
				validity = new DocumentValidity( job, (byte) 1, null );
			}
			validity.invalidateField( "EndDatePlanning", (byte) 1,
				new LocalizedString( "Validity", "$0 plannings of the job lie outside its period and will be removed", String.valueOf( outside ) ) );
		}
		return validity;
	}
}
