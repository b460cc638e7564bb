// Stand-in for the host framework (com.infodesire), which can't be had: checks a workflow
// configuration before a start.
package com.infodesire.v20.workflow;

public interface WorkflowConfigVerifier {
}
