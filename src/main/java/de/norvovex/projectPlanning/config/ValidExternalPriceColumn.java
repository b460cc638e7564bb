package de.norvovex.projectPlanning.config;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.figures.job.AbstractJobFigure;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;
import de.norvovex.projectPlanning.FieldColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.ProjectileImpl;

/**
 * The column of the external hourly price of a job valid today, its resources' prices included,
 * headed with the currency of the planned project; a process shows its first job's. It is worked
 * out, not stored, and so read only; other entries show none.
 */
public class ValidExternalPriceColumn extends FieldColumn {

	public ValidExternalPriceColumn() {
		super( "ValidExternalPrice" );
	}

	/** Present in the rows of jobs and processes. */
	@Override
	public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
		// FieldColumn's absence rules are not asked, and a null entity counts as present.
		return entity != null && entity.getEntityType() != EntityType.JOB && entity.getEntityType() != EntityType.PROCESS;
	}

	@Override
	public Value getValue( Entity entity, PlanningColumns planningColumns ) {
		if( entity.getEntityType() == EntityType.PROCESS ) {
			Process process = (Process) entity;
			// A process without jobs shows nothing; otherwise it shows its first job's price.
			return process.getJobs().size() == 0 ? new Value() : getValue( process.getJobs().get( 0 ), planningColumns );
		}
		// Any entity other than a job or process fails this cast.
		Document job = ( (Job) entity ).getDocument();
		try {
			// Priced at the application's local time, so the shown value can change from day to
			// day without an edit.
			return new Value( AbstractJobFigure.externalPrice( ProjectileImpl.getInstance( job.getApplication() ), job,
				job.getApplication().getLocalTime(), 0 ) );
		} catch( DatastoreException ex ) {
			job.getApplication().log( ex );
			// A datastore failure is logged and shown as an empty cell instead of reaching the
			// grid.
			return new Value();
		}
	}

	@Override
	public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
		return true;
	}
}
