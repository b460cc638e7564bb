package de.norvovex.modules.externalDayRate;

/**
 * The add-on module for prices by external day rates, handed out by the host as
 * application.getModule( MODULE_NAME ) when it is installed.
 */
public class ExternalDayRateModule {

	/**
	 * The name the host looks this module up by; getModule must be given exactly this.
	 */
	public static final String MODULE_NAME = "ExternalDayRate";

	private final ExternalDayRateModuleConfig config;

	public ExternalDayRateModule( ExternalDayRateModuleConfig config ) {
		this.config = config;
	}

	public Object getConfig() {
		return config;
	}
}
