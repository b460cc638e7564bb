package de.norvovex.figures.item;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The number of pieces on the item sheets of the item dated within the days.
 */
public class NumberTrackedItem extends AbstractFigure {

	public static final FigureType TYPE = ProjectileFigureType.NUMBER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Item" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// Uses the same sheets and filters as ItemSheetTrackedItem but adds up Number. Changing a
		// filter in only one of the two lets pieces and amounts disagree.
		return new Value( sum( documents( ask, "ItemSheet", "Date", is( "Item", ask.document ) ), "Number" ) );
	}

}
