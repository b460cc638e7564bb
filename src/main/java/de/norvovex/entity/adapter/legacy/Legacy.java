package de.norvovex.entity.adapter.legacy;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

import de.norvovex.entity.entities.EmployeeLink;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.document.EmployeeDocument;

/**
 * Turns links of the entity layer back into the documents and kernel entities of the older code.
 */
public final class Legacy {

	private Legacy() {
	}

	/** The employee of the link as a kernel entity. */
	public static Employee create( EmployeeLink link, Application application ) throws DataNotFoundException {
		// The document is loaded on every call. DataNotFoundException reaches the caller if the
		// link does not resolve.
		return new EmployeeDocument( load( application, link ) );
	}

	/** The document of the employee link. */
	public static Document load( Application application, EmployeeLink link ) throws DataNotFoundException {
		return application.load( link.getDocumentLink() );
	}
}
