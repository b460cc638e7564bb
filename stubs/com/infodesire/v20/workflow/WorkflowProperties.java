// Stand-in for the host framework (com.infodesire), which can't be had: the fields a workflow type
// shows in its ballots and messages.
package com.infodesire.v20.workflow;

import com.infodesire.v20.workflow.base.SimpleWorkflowField;

import java.util.ArrayList;
import java.util.List;

public class WorkflowProperties {

	private final List<SimpleWorkflowField> fields = new ArrayList<>();

	public void addField( SimpleWorkflowField field ) {
		fields.add( field );
	}
}
