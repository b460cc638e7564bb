package de.norvovex.projectPlanning.config;

import de.norvovex.pmkernel.Entity;
import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the time the calculation worked out for a job, shown in the duration format of the
 * configuration. It is read only; its header takes the calculated times over as estimated times.
 */
public class CalculatedTimeColumn extends FieldColumn {

	public CalculatedTimeColumn() {
		super( "CalculatedTime" );
	}

	@Override
	public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
		// Always true, whatever FieldColumn or a configured ReadOnly says, so no configuration
		// makes it editable.
		return true;
	}

	@Override
	public boolean isTimeColumn() {
		return true;
	}
}
