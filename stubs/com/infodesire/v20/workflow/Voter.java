// Stand-in for the host framework (com.infodesire), which can't be had: one who votes in a workflow
// step, a user or a group.
package com.infodesire.v20.workflow;

public interface Voter {
}
