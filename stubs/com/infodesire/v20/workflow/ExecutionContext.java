// Stand-in for the host framework (com.infodesire), which can't be had: the context a workflow step
// runs in.
package com.infodesire.v20.workflow;

import com.infodesire.v20.document.Value;
import com.opensymphony.workflow.WorkflowException;

public interface ExecutionContext {

	/** The user the step runs for. */
	WorkflowUser getCallingUser();

	/** The value the workflow kept under the name, null when none was kept. */
	Value unpersist( String name ) throws WorkflowException;
}
