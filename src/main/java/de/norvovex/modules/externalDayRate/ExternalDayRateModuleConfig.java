package de.norvovex.modules.externalDayRate;

/**
 * The settings of the external day rate module: the hours a whole day rate stands for, used
 * where a job or project names no ExternalDayRateHours of its own.
 */
public class ExternalDayRateModuleConfig {

	/**
	 * Not checked here; zero or a negative number is kept as given.
	 */
	private final double defaultWholeDayHours;

	public ExternalDayRateModuleConfig( double defaultWholeDayHours ) {
		this.defaultWholeDayHours = defaultWholeDayHours;
	}

	public double getDefaultWholeDayHours() {
		return defaultWholeDayHours;
	}
}
