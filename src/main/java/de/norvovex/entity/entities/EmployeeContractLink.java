package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.DocumentLink;

/**
 * A link to an employee contract document.
 */
public class EmployeeContractLink {

	/**
	 * Package-visible so EmployeeSnapshot can load the contract itself to compare begins.
	 */
	final DocumentLink link;

	public EmployeeContractLink( DocumentLink link ) {
		this.link = link;
	}

	/** The contract's values now; null if the contract can't be found. */
	public EmployeeContractSnapshot snapshot( Application application ) {
		try {
			// Each call loads the contract again, so later snapshots show later edits.
			return EmployeeContracts.createSnapshot( application.load( link ) );
		}
		catch( DataNotFoundException e ) {
			return null;
		}
	}
}
