package de.norvovex.figures.customer;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Expected sales with the customer: the volume of its sales pipelines beginning in the window,
 * weighted with their probability.
 */
public class SalesEstimatedCustomer extends AbstractCustomerFigure {

	public static final FigureType TYPE = ProjectileFigureType.SALES;
	public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Customer" );

	@Override
	protected Value value( Ask ask ) {
		// Pipelines fall in the window by ProjectBegin. A pipeline without Probability counts in
		// full; a volume of 10000 at a Probability of 40 counts 4000.
		return new Value( sum( documents( ask, "SalesPipeline", "ProjectBegin", is( "Customer", ask.document ) ), pipeline -> pipeline
				.doubleValue( "VolumeOfSales" ) * ( pipeline.hasValue( "Probability" ) ? pipeline.doubleValue( "Probability" ) / 100 : 1 ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
