// Stand-in for the host framework (com.infodesire), which can't be had: the data of a running
// workflow instance.
package com.infodesire.v20.workflow;

public class ContextData {
}
