package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the internal hourly price of an entry, headed with the currency of the planned project.
 */
public class InternalPriceColumn extends FieldColumn {

	public InternalPriceColumn() {
		// Apart from the InternalPrice field, everything is FieldColumn's behaviour.
		super( "InternalPrice" );
	}
}
