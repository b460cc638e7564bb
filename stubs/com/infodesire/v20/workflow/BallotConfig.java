// Stand-in for the host framework (com.infodesire), which can't be had: one ballot of a workflow
// configuration: the group that votes in it.
package com.infodesire.v20.workflow;

public class BallotConfig {

	private final WorkflowGroup voters;

	public BallotConfig( WorkflowGroup voters ) {
		this.voters = voters;
	}

	public WorkflowGroup getVoters() {
		return voters;
	}
}
