// Stand-in for the host framework (com.infodesire), which can't be had: the background tasks of the
// web front end. The stand-in runs a task at once, in the caller's thread, for the application that
// hands it in, as the background queue's stand-in does.
package com.infodesire.v20.background;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.queue.QueueTask;

public final class BackgroundUtils {

	private BackgroundUtils() {
	}

	/** Runs the task for the application; true when it has finished, as it has once this returns. */
	public static boolean performTask( Gui5Application application, QueueTask task, Execution execution ) throws Exception {
		task.run( (Application) application );
		return true;
	}
}
