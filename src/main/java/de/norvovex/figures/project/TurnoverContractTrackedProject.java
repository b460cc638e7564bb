package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Contracted turnover of the project: the net amount of its contracts, spread evenly over their terms.
 */
public class TurnoverContractTrackedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER_CONTRACT;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double amount = 0;
		for( Document contract : span.util().getActualOfType( span.deep, false, "Contract" ) ) {
			amount += contract.doubleValue( "NetContractAmount" ) * span.share( contract, "DateBegin", "DateEnd" );
		}
		return new Value( amount );
	}
}
