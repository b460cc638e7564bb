// Stand-in for the host framework (com.infodesire), which can't be had: one ballot of a running
// workflow instance, and the group voting in it.
package com.infodesire.v20.workflow;

public class Ballot {

	private final WorkflowGroup voters;

	public Ballot() {
		this( null );
	}

	public Ballot( WorkflowGroup voters ) {
		this.voters = voters;
	}

	/** The group voting in the ballot; null when none is named. */
	public WorkflowGroup getVoters() {
		return voters;
	}
}
