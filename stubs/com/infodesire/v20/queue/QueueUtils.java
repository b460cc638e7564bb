// Stand-in for the host framework (com.infodesire), which can't be had: the background queue. The
// stand-in runs the task at once, in the caller's thread, for the application that put it in.
package com.infodesire.v20.queue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;

public final class QueueUtils {

	private QueueUtils() {
	}

	public static void performTask( WebBasedApplication application, QueueTask task, Execution execution ) throws Exception {
		task.run( (Application) application );
	}
}
