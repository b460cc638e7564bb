// Stand-in for the host framework (com.infodesire), which can't be had: the context of a workflow step
// run outside a workflow, about one document.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.ExecutionContext;
import com.infodesire.v20.workflow.WorkflowUser;

public class SimpleExecutionContext implements ExecutionContext {

	private Document contextItem;

	/** No user calls the step. */
	@Override
	public WorkflowUser getCallingUser() {
		return null;
	}

	/** The document the step is about. */
	public void setContextItem( Document contextItem ) {
		this.contextItem = contextItem;
	}

	/** The context document's value of the name; null without one. */
	@Override
	public Value unpersist( String name ) {
		return contextItem == null || !contextItem.has( name ) ? null : contextItem.getValue( name );
	}
}
