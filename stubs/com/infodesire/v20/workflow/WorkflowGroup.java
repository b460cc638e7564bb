// Stand-in for the host framework (com.infodesire), which can't be had: a group of voters of the
// workflow configuration, by its key, kept as a configuration document of the realm "WorkflowGroup".
package com.infodesire.v20.workflow;

import com.infodesire.v20.document.Document;

public class WorkflowGroup {

	private final String name;
	private final Document document;

	public WorkflowGroup( String name, Document document ) {
		this.name = name;
		this.document = document;
	}

	public String getName() {
		return name;
	}
}
