// Stand-in for the host framework (com.infodesire), which can't be had: several workflow users voting
// as one.
package com.infodesire.v20.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowUserGroup implements Voter {

	private final List<WorkflowUser> users;

	public WorkflowUserGroup( Collection<WorkflowUser> users ) {
		this.users = new ArrayList<>( users );
	}

	public List<WorkflowUser> getUsers() {
		return users;
	}
}
