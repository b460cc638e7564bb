// Stand-in for the host framework (com.infodesire), which can't be had: loads the choices of a field
// for the row of a grid the context names.
package com.infodesire.v20.ajax.extjs;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.template.DocumentField;

public class ListLoader {

	private final Application application;
	private final DocumentField field;
	private final LoadContext context;

	public ListLoader( Application application, DocumentField field, LoadContext context ) {
		this.application = application;
		this.field = field;
		this.context = context;
	}
}
