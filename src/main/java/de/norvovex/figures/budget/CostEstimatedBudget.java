package de.norvovex.figures.budget;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Expected cost of the budget: its tracked cost, or its planned cost while that is higher.
 */
public class CostEstimatedBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		// Computed directly from new figure objects, not through the figures manager. Example:
		// tracked 800 and planned 1000 give 1000; tracked 1200 gives 1200.
		return new Value( Math.max( new CostTrackedBudget().value( ask ).doubleValue(),
				new CostPlannedBudget().value( ask ).doubleValue() ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
