package de.norvovex.figures.budget;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Number of the budget's item booked on item sheets of its project in the window.
 */
public class NumberTrackedItemBudget extends AbstractBudgetFigure {

	public static final FigureType TYPE = ProjectileFigureType.NUMBER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Budget" );

	@Override
	protected Value value( Ask ask ) {
		Document budget = ask.document;
		// A budget lacking its item or its project has nothing to match item sheets against, so it
		// counts 0.
		if( budget.getValue( "Item" ).isNull() || budget.getValue( "Project" ).isNull() ) {
			return new Value( 0.0 );
		}
		// Item sheets must match both the budget's project and its item, and fall in the window by
		// their Date.
		return new Value( sum( documents( ask, "ItemSheet", "Date", Query.exp( "Project", "=", budget.getValue( "Project" ) ),
				Query.exp( "Item", "=", budget.getValue( "Item" ) ) ), "Number" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
