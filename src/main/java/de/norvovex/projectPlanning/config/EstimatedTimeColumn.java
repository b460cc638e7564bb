package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the time estimated for a job, shown in the duration format of the configuration.
 */
public class EstimatedTimeColumn extends FieldColumn {

	public EstimatedTimeColumn() {
		super( "EstimatedTime" );
	}

	@Override
	public boolean isTimeColumn() {
		// Unlike CalculatedTimeColumn, this time stays editable.
		return true;
	}
}
