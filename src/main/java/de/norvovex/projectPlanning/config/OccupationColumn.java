package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the occupation of a job; its header presets the employees from the occupations.
 */
public class OccupationColumn extends FieldColumn {

	public OccupationColumn() {
		// Apart from the Occupation field, everything is FieldColumn's behaviour.
		super( "Occupation" );
	}
}
