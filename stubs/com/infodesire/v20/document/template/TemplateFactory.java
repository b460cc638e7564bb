// Stand-in for the host framework (com.infodesire), which can't be had: makes the document templates
// of one group; the host asks the registered factories for their templates when it loads them.
package com.infodesire.v20.document.template;

import java.util.Collection;

public abstract class TemplateFactory {

	private final String name;

	protected TemplateFactory( String name ) {
		this.name = name;
	}

	public abstract Collection<DocumentTemplate> create();
}
