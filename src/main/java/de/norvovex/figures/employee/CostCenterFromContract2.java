package de.norvovex.figures.employee;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.Employee;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Cost center of the contract begun last before the end of the window, so also after it ended;
 * else the employee's own.
 */
public class CostCenterFromContract2 extends CostCenterFromContract {

	public static final FigureType TYPE = ProjectileFigureType.COST_CENTER;
	public static final FigureSource SOURCE = ProjectileFigureSource.FROM_CONTRACT2;
	/**
	 * The type is shared with CostCenterFromContract; only the FROM_CONTRACT2 source sets the two
	 * ids apart.
	 */
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/** The contract begun last before the date, so also one that ended. */
	@Override
	protected Employee.FindContract contract() {
		// LAST_BEFORE still finds a contract that has ended by the date, so the fallback to the
		// employee's own cost center happens only before any contract.
		return Employee.FindContract.LAST_BEFORE;
	}
}
