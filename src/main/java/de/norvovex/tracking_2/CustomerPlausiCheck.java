package de.norvovex.tracking_2;

/**
 * A plausibility check an installation adds to the time tracker (named in its configuration,
 * CustomerPlausiCheck): it judges the entries before they are saved and logs warnings or errors;
 * an error keeps the entries from being saved.
 */
public abstract class CustomerPlausiCheck {

	/**
	 * Findings go into data; there is no return value.
	 */
	public abstract void check( PlausiData data );
}
