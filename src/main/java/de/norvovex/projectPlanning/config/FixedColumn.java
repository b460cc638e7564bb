package de.norvovex.projectPlanning.config;

/**
 * The column telling whether an entry is fixed, so the calculation does not move it; its header
 * sets or unsets all entries at once.
 */
public class FixedColumn extends ProcessBasedColumn {

	public FixedColumn() {
		// false, since Fixed is not a date the time planning sets.
		super( "Fixed", false );
	}
}
