package de.norvovex.figures.budget;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned cost of the budget: the planned cost of its job, or without a job its internal amount in
 * the window.
 */
public class CostPlannedBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		// With a job, the job's planned cost is taken even when BudgetIntern differs. Only an
		// empty Job field falls back to the budget's own amount.
		if( ask.document.getValue( "Job" ).isNull() ) {
			return new Value( planned( ask, "BudgetIntern" ) );
		}
		// Gives 0 when the linked job can't be loaded.
		return new Value( jobFigure( ask, TYPE, SOURCE ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
