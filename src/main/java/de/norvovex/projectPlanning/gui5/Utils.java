package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.access.acl.Credential;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.LocalizedString;

/**
 * Helpers shared by the project planning views: the rights of the user to the planning's actions
 * and charts, asked of the access control list of the application.
 */
public class Utils {

	/**
	 * Whether the user may perform the action of the project planning (e.g. "CreateJob"); granted
	 * when the access control list holds no entry for it.
	 */
	public static boolean getAccess( String action, Application application ) {
		return getAccess( action, application, true );
	}

	/**
	 * Whether the user may perform the action of the project planning; the default when the access
	 * control list holds no entry for it.
	 */
	public static boolean getAccess( String action, Application application, boolean defaultValue ) {
		// The key joins the prefix and the action, e.g. "ProjectPlanningCreateJob"; the caption
		// names the right in the access list.
		Credential key = new Credential( "ProjectPlanning" + action,
				new LocalizedString( "Access", "Project planning: " + action ) );
		return application.getAcl().enabledOrNull( key, defaultValue );
	}

	/**
	 * Whether the user may run the evaluation (chart) of the id from the project planning; granted
	 * when the access control list holds no entry for it.
	 */
	public static boolean getAccess( byte chart, Application application ) {
		// Chart ids give keys like "ProjectPlanningChart3"; a negative byte puts a minus sign into
		// the key.
		Credential key = new Credential( "ProjectPlanningChart" + chart,
				new LocalizedString( "Value.ProjectPlanningEvaluationActions", String.valueOf( chart ) ) );
		return application.getAcl().enabledOrNull( key, true );
	}

}
