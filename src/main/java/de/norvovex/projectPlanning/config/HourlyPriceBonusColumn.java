package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the hourly price bonus of an entry, headed with the currency of the planned project.
 */
public class HourlyPriceBonusColumn extends FieldColumn {

	public HourlyPriceBonusColumn() {
		// Apart from the HourlyPriceBonus field, everything is FieldColumn's behaviour.
		super( "HourlyPriceBonus" );
	}
}
