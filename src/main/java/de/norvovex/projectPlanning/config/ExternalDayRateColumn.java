package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the external day rate of an entry, headed with the currency of the planned project.
 */
public class ExternalDayRateColumn extends FieldColumn {

	public ExternalDayRateColumn() {
		// Apart from the ExternalDayRate field, everything is FieldColumn's behaviour.
		super( "ExternalDayRate" );
	}
}
