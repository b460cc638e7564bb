package de.norvovex.workflow.osworkflow.function;

import com.infodesire.v20.access.User;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowUser;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.document.DocumentEntityFactory;

/**
 * Helpers of the project's workflow functions.
 */
public abstract class AbstractProjectileFunction {

	/** The employee of the workflow user, null when the user has none. */
	public static Employee getEmployee( WorkflowUser user, ContextData contextData ) {
		// A null user, or one without a real user, gives null without asking the directory
		// service.
		Document employee = user == null || user.getRealUser() == null ? null
			: contextData.getDirectoryService().remapUser( (User) user.getRealUser() );
		// A user with no employee document also gives null.
		return employee == null ? null : (Employee) DocumentEntityFactory.create( employee );
	}
}
