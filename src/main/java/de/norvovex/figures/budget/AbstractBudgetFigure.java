package de.norvovex.figures.budget;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Budget;

/**
 * Base of the figures of a budget: planned amounts spread over the budget's run, tracked ones
 * from its receipts, foreign invoice line and job.
 */
public abstract class AbstractBudgetFigure extends AbstractFigure {

	/** The budget's planned amount of the field, the share of its run that falls in the window. */
	protected static double planned( Ask ask, String field ) {
		Document budget = ask.document;
		// The field times the overlap: an overlap of 0.5 with a field of 1000 gives 500.
		return budget.doubleValue( field ) * Budget.getOverlap( budget, ask.from, ask.to );
	}

	/** Internal amount of the budget's foreign invoice line, when its invoice is dated in the window and not cancelled. */
	protected static double foreignInvoiceLine( Ask ask ) {
		Document line = linked( ask.document, "ForeignInvoiceLine" );
		Document invoice = line == null ? null : linked( line, "Invoice" );
		// Gives 0 for a missing line or invoice, a cancelled invoice, or an invoice dated outside
		// the window. An undated invoice also gives 0 unless the window is open on both sides.
		if( invoice == null || invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.CANCELLED.toString() )
				|| !inDays( ask, invoice.dateTimeValue( "InvoiceDate" ) ) ) {
			return 0;
		}
		return line.doubleValue( "AmountInternal" );
	}

	/** The figure of the budget's job, 0 without a job. */
	protected static double jobFigure( Ask ask, FigureType type, FigureSource source ) {
		Document job = linked( ask.document, "Job" );
		// Asks the job's own figure of the same type and source for the same days.
		return job == null ? 0 : ask.number( new SimpleFigureId( type, source, "Job" ), job );
	}

	/** The amounts of the budget's receipts dated in the window. */
	protected static double receipts( Ask ask ) {
		// Each receipt is tested on its own date; one without a date counts only for a total.
		return sum( lines( ask.document, "Receipts" ),
				receipt -> inDays( ask, receipt.dateTimeValue( "Date" ) ) ? receipt.doubleValue( "Amount" ) : 0 );
	}
}
