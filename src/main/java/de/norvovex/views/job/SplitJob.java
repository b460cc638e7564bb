package de.norvovex.views.job;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

/**
 * The view that splits a job among employees. On closing it tells its caller, if any, that the
 * jobs may have changed. Its list of employees (suitable ones only, the team only) is not drawn.
 */
public class SplitJob extends View {

	private final SplitJobCaller caller;

	public SplitJob( Application application, Document job, boolean showSuitableEmployees, boolean showTeamOnly, SplitJobCaller caller ) {
		super( application );
		this.caller = caller;
		setDocument( job );
	}

	/** Whether the user may split the job: whether he may change it. */
	public static boolean hasAccess( Document job ) {
		// True for any access level from 2 up.
		return job.getAccess() >= 2;
	}

	@Override
	public void close() {
		// The view is closed first. The caller is told afterwards, whether or not anything
		// changed.
		super.close();
		if( caller != null ) {
			caller.dataHasChanged();
		}
	}
}
