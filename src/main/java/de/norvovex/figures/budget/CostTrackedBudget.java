package de.norvovex.figures.budget;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Tracked cost of the budget: its receipts, its foreign invoice line and the tracked cost of its
 * job in the window.
 */
public class CostTrackedBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	/**
	 * The "Budget" part keeps this id apart from the job and employee cost figures with the same
	 * type and source.
	 */
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		// The job part asks the job's figure of this same type and source, so it follows whatever
		// the job's tracked cost counts.
		return new Value( receipts( ask ) + foreignInvoiceLine( ask ) + jobFigure( ask, TYPE, SOURCE ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
