package de.norvovex.projectPlanning.config;

import de.norvovex.pmkernel.Entity;
import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the profitability of an entry in per cent, as its document holds it; read only.
 */
public class ProfitabilityColumn extends FieldColumn {

	public ProfitabilityColumn() {
		super( "Profitability" );
	}

	@Override
	public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
		// Always true, whatever FieldColumn or a configured ReadOnly says.
		return true;
	}
}
