package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Tracked cost of the employee in the window: the cost of its jobs and its expenses, that is its
 * travels, receipts and drives outside travels and the lines of foreign invoices booked to it.
 */
public class CostTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		Document employee = ask.document;
		// Receipts and drives are counted only with an empty Travel link. Those belonging to a
		// travel are left out, beside the travel's own Sum.
		QueryExpression noTravel = Query.exp( "Travel", "=", new Value( Value.DOCUMENT_LINK ) );
		// Each part falls in the window by its own date field: TimeBegin, Date, DriveBegin and
		// InvoiceDate. The job part asks the jobs' figure of this same type and source.
		return new Value( sumJobs( ask, TYPE, SOURCE ).doubleValue()
				+ sum( documents( ask, "Travel", "TimeBegin", is( "Employee", employee ) ), "Sum" )
				+ sum( documents( ask, "Receipt", "Date", is( "Employee", employee ), noTravel ), "Amount" )
				+ sum( documents( ask, "Drive", "DriveBegin", is( "Employee", employee ), noTravel ), "Amount" )
				+ sum( foreignInvoiceLines( ask, "InvoiceDate", is( "ForeignInvoiceLine.Employee", employee ) ), "AmountInternal" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
