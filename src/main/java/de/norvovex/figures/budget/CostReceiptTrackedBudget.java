package de.norvovex.figures.budget;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Receipts of the budget dated in the window.
 */
public class CostReceiptTrackedBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST_RECEIPT;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		// Only the receipts count here; CostTrackedBudget adds the foreign invoice line and the
		// job cost on top of this same amount.
		return new Value( receipts( ask ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
