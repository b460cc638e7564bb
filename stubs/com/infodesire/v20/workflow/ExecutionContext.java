// Stand-in for the host framework (com.infodesire), which can't be had: the context a workflow step
// runs in.
package com.infodesire.v20.workflow;

public interface ExecutionContext {

	/** The user the step runs for. */
	WorkflowUser getCallingUser();
}
