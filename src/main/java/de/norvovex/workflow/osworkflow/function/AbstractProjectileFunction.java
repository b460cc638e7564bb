package de.norvovex.workflow.osworkflow.function;

import com.infodesire.v20.access.User;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.ContextData;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.document.DocumentEntityFactory;

/**
 * Helpers of the project's workflow functions.
 */
public abstract class AbstractProjectileFunction {

	/** The employee of the user, null when the user has none. */
	public static Employee getEmployee( User user, ContextData contextData ) {
		Document employee = user == null ? null : contextData.getDirectoryService().remapUser( user );
		return employee == null ? null : (Employee) DocumentEntityFactory.create( employee );
	}
}
