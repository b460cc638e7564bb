// Stand-in for the host framework (com.infodesire), which can't be had: one ballot of a running
// workflow instance.
package com.infodesire.v20.workflow;

public class Ballot {
}
