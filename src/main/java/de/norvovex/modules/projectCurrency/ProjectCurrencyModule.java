package de.norvovex.modules.projectCurrency;

/**
 * The module for projects kept in a currency of their own; the application holds it under its name.
 */
public class ProjectCurrencyModule {

	/**
	 * This is the key the module is held under; lookups must use this exact string.
	 */
	public static final String MODULE_NAME = "ProjectCurrency";

}
