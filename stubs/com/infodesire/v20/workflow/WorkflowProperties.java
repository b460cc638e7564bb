// Stand-in for the host framework (com.infodesire), which can't be had: the fields a workflow type
// shows in its ballots and messages.
package com.infodesire.v20.workflow;

public class WorkflowProperties {
}
