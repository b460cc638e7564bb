// Stand-in for the host framework (com.infodesire), which can't be had: a user of the host taking
// part in a workflow.
package com.infodesire.v20.workflow.user;

import com.infodesire.v20.access.User;
import com.infodesire.v20.workflow.WorkflowUser;

public class BsmWorkflowUser implements WorkflowUser {

	private final User user;

	public BsmWorkflowUser( User user ) {
		this.user = user;
	}

	@Override
	public Object getRealUser() {
		return user;
	}
}
