package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.Employee;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Cost center of the contract valid at the end of the window, else the employee's own.
 */
public class CostCenterFromContract extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST_CENTER;
	public static final FigureSource SOURCE = ProjectileFigureSource.FROM_CONTRACT;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Subclasses change only which contract is searched, by overriding contract().
		return costCenter( ask, contract() );
	}

	@Override
	protected Value initial() {
		// Starts out empty, since this figure is a cost center, not an amount.
		return new Value();
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/** Which contract gives the cost center: the one valid at the date. */
	protected Employee.FindContract contract() {
		// ONLY_SUITABLE gives no contract once the last one has ended, and then the employee's own
		// cost center is used.
		return Employee.FindContract.ONLY_SUITABLE;
	}
}
