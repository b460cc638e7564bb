// Stand-in for the host framework (com.infodesire), which can't be had: makes the loaders of a grid's
// selection lists.
package com.infodesire.v20.ajax.extjs;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.template.DocumentField;

public final class ListMaster {

	private ListMaster() {
	}

	/** A loader of the field's choices for the row the context names. */
	public static ListLoader createLoader( Application application, DocumentField field, LoadContext context ) {
		return new ListLoader( application, field, context );
	}

	/** A loader as createLoader( application, field, context ); the flag is the host's and changes nothing here. */
	public static ListLoader createLoader( Application application, DocumentField field, LoadContext context, boolean flag ) {
		return createLoader( application, field, context );
	}
}
