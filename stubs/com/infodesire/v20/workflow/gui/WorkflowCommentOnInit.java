// Stand-in for the host framework (com.infodesire), which can't be had: a view that asks for a
// workflow comment when it is opened.
package com.infodesire.v20.workflow.gui;

public interface WorkflowCommentOnInit {
}
