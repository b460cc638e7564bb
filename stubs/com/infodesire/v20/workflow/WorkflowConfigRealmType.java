// Stand-in for the host framework (com.infodesire), which can't be had: the kinds of workflow
// configuration the realm holds.
package com.infodesire.v20.workflow;

public enum WorkflowConfigRealmType {
	WORKFLOW_CONFIG, WORKFLOW_GROUP
}
