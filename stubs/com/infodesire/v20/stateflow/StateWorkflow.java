// Stand-in for the host framework (com.infodesire), which can't be had: the generic workflow that
// moves a document through configured states.
package com.infodesire.v20.stateflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.VoterResolver;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

public class StateWorkflow extends AbstractWorkflowClass {

	public StateWorkflow( VoterResolver voters, Application application ) {
		super( voters, application, "StateWorkflow" );
	}
}
