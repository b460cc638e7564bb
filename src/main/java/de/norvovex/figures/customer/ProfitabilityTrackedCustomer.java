package de.norvovex.figures.customer;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Profitability of the customer: the tracked turnover of its projects in percent of their tracked
 * cost; 0 without cost.
 */
public class ProfitabilityTrackedCustomer extends AbstractCustomerFigure {

	public static final FigureType TYPE = ProjectileFigureType.PROFITABILITY;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Customer" );

	@Override
	protected Value value( Ask ask ) {
		// The cost is the projects' COST_ACCOUNT figure, not their COST figure.
		double cost = sumProjects( ask, ProjectileFigureType.COST_ACCOUNT, ProjectileFigureSource.TRACKED ).doubleValue();
		double turnover = sumProjects( ask, ProjectileFigureType.TURNOVER, ProjectileFigureSource.TRACKED ).doubleValue();
		// For example, a turnover of 1500 on a cost of 1200 gives 125.
		return new Value( percent( turnover, cost ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
