package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.projectile.Projectile;

/**
 * A job of the planning kernel, kept in a Job document. Jobs sharing a process id form one process.
 */
public class Job implements DocumentBasedEntity {

	/** The "UseJobPlannings" setting, read once; null until read or after a reset. */
	private static Boolean useJobPlannings;

	private final Document document;

	public Job( Document document ) {
		this.document = document;
	}

	/** Whether jobs are planned by JobPlanning records; read once from the configuration. */
	public static boolean getUseJobPlannings( Application application ) {
		if( useJobPlannings == null ) {
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			useJobPlannings = projectile.getSettings().getUseJobPlannings();
		}
		return useJobPlannings;
	}

	/** Forgets the read setting, so the next getUseJobPlannings reads the configuration again. */
	public static void resetUseJobPlannings() {
		useJobPlannings = null;
	}

	@Override
	public Document getDocument() {
		return document;
	}

	public String getProcessId() {
		return document.stringValue( "ProcessId" );
	}

	public String getProcessNumber() {
		return document.stringValue( "ProcessNumber" );
	}

	public void save() throws DatastoreException {
		document.save( true, false );
	}

	public void setProcessId( String processId ) {
		document.setValue( "ProcessId", processId );
	}
}
