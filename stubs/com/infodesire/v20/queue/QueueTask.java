// Stand-in for the host framework (com.infodesire), which can't be had: a task the background queue
// runs for the application that put it in.
package com.infodesire.v20.queue;

import com.infodesire.v20.application.Application;

public interface QueueTask {

	void run( Application application ) throws Exception;
}
