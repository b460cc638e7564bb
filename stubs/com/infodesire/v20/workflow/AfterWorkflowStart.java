// Stand-in for the host framework (com.infodesire), which can't be had: what is done once a
// workflow has been started.
package com.infodesire.v20.workflow;

public interface AfterWorkflowStart {

	/** Does nothing after the start. */
	AfterWorkflowStart NO_ACTION = new AfterWorkflowStart() {
		public void wasStarted() {
		}
	};

	void wasStarted();
}
