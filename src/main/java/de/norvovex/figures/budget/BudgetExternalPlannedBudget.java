package de.norvovex.figures.budget;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * External amount of the budget, the share of its run in the window.
 */
public class BudgetExternalPlannedBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.BUDGET_EXTERNAL;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	/**
	 * The id pairs type and source with "Budget", the document type this figure answers for.
	 */
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		// BudgetExtern times the run's overlap with the window; for a total both bounds are null.
		return new Value( planned( ask, "BudgetExtern" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
