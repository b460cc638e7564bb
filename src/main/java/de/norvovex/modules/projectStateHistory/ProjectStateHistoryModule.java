package de.norvovex.modules.projectStateHistory;

/**
 * The module keeping the history of a project's states; the application holds it under its name.
 */
public class ProjectStateHistoryModule {

	/**
	 * This is the key the module is held under; lookups must use this exact string.
	 */
	public static final String MODULE_NAME = "ProjectStateHistory";

}
