// Stand-in for the host framework (com.infodesire), which can't be had: the configuration of one
// workflow, kept as a configuration document of the realm "WorkflowConfig".
package com.infodesire.v20.workflow;

import com.infodesire.v20.document.Document;

public class WorkflowConfig {

	private final String name;
	private final Document document;

	public WorkflowConfig( String name, Document document ) {
		this.name = name;
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public String getName() {
		return name;
	}
}
