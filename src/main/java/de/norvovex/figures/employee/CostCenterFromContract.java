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
		// the second figure takes the contract begun last, so also one that ended
		return costCenter( ask, getFigureId() == ID ? Employee.FindContract.ONLY_SUITABLE : Employee.FindContract.LAST_BEFORE );
	}

	@Override
	protected Value initial() {
		return new Value();
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
