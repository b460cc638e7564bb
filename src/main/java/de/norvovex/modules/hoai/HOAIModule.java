package de.norvovex.modules.hoai;

/**
 * The module for fees by the HOAI fee scale; the application holds it under its name.
 */
public class HOAIModule {

	/**
	 * The name the application holds the module under; lookups must match it exactly.
	 */
	public static final String MODULE_NAME = "HOAI";

}
