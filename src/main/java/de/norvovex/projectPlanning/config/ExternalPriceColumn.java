package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the external hourly price of an entry, headed with the currency of the planned project.
 */
public class ExternalPriceColumn extends FieldColumn {

	public ExternalPriceColumn() {
		// Apart from the ExternalPrice field, everything is FieldColumn's behaviour.
		super( "ExternalPrice" );
	}
}
