package de.norvovex.figures.job;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The hours on the job's lines of uncancelled purchase orders dated within the days.
 */
public class TimePurchasedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.PURCHASED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/**
	 * Package-visible so that StartPurchasedJob reuses this selection. Order lines reach the job
	 * through their Jobs collection with 'contains', unlike the Source link of offer, confirmation
	 * and invoice lines. Cancelled orders are left out.
	 */
	static CollectionDocument purchases( Document job, DateTime from, DateTime to ) {
		return jobLines( job, "OrderLine", "Jobs", "contains", "Order", "OrderHeader", "OrderDate", from, to,
			Query.exp( "OrderHeader.OrderStatus", "!=", new Value( OrderStatus.CANCELLED.toString() ) ) );
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		return new Value( sum( purchases( job, ask.from, ask.to ), "Hours" ) );
	}

}
