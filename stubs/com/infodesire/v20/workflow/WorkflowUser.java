// Stand-in for the host framework (com.infodesire), which can't be had: a user taking part in a
// workflow.
package com.infodesire.v20.workflow;

public interface WorkflowUser extends Voter {

	/** The user of the host behind the workflow user. */
	Object getRealUser();
}
