// Stand-in for the host framework (com.infodesire), which can't be had: what follows a workflow's
// start, about a document, with values kept for it by name.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.AfterWorkflowStart;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAfterWorkflowStart implements AfterWorkflowStart {

	protected final Application application;
	protected final Document document;
	private final Map<String, Object> values = new HashMap<>();

	public AbstractAfterWorkflowStart( Application application, Document document ) {
		this.application = application;
		this.document = document;
	}

	/** The value kept under the name; null when none is. */
	public Object get( String name ) {
		return values.get( name );
	}

	public void set( String name, Object value ) {
		values.put( name, value );
	}
}
