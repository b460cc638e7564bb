package de.norvovex.modules.billingPreparation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.util.BillingUtils;

/**
 * The billing preparation of a project for an invoice: one line (BillingPreparationSelect) a time
 * bit of the project's jobs (or of the jobs given) from start to end, filtered by check state
 * ("checked", "unchecked", else all: Checked) and bill state ("billed", "unbilled", else all), the
 * lines in the view document's "Lines", the project and invoice in "Project" and "InvoiceHeader".
 */
public class BillingPreparationView extends View {

	public BillingPreparationView( Application application, Document project, Document invoiceHeader, ValueList jobs,
		DateTime start, DateTime end, String checkState, String billState, String displayOption, int level, Object filter,
		int mode ) throws Exception {
		super( application );
		Document view = getDocument();
		view.setValue( "Project", new Value( project.createDocumentLink() ) );
		view.setValue( "InvoiceHeader", new Value( invoiceHeader.createDocumentLink() ) );
		// An empty list means all jobs of the project. The caller's list is filled in place and
		// holds those jobs afterwards.
		if( jobs.isEmpty() ) {
			Query query = Query.create( false, "Job" );
			query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
			for( Document job : application.performQuery( query ) ) {
				jobs.add( new Value( job.createDocumentLink() ) );
			}
		}
		// TRUE keeps only billed bits, FALSE only unbilled ones, and null applies no filter. Any
		// other bill state, null included, gives null.
		Boolean billed = "billed".equals( billState ) ? Boolean.TRUE : "unbilled".equals( billState ) ? Boolean.FALSE : null;
		ValueList lines = new ValueList();
		for( Value job : jobs ) {
			for( Document timeBit : BillingUtils.getTimeTrackings( application.load( job.documentLinkValue() ), null, start, end, billed, false, null ) ) {
				// Only "checked" or "unchecked" filters. For "unchecked", bits with Checked true
				// are dropped; any other check state keeps every bit.
				if( ( "checked".equals( checkState ) || "unchecked".equals( checkState ) ) && timeBit.booleanValue( "Checked" ) != "checked".equals( checkState ) ) {
					continue;
				}
				Document line = application.createDocument( BillingPreparationSelect.LINE );
				line.setValue( "TimeBit", new Value( timeBit.createDocumentLink() ) );
				line.setValue( "Employee", timeBit.getValue( "Employee" ) );
				// The job comes from the loop's link, not from the time bit.
				line.setValue( "Job", job );
				line.setValue( "Date", timeBit.getValue( "Date" ) );
				line.setValue( "AssessableTime", timeBit.getValue( "AssessableTime" ) );
				line.setValue( "ToBeBilled", timeBit.getValue( "ToBeBilled" ) );
				lines.add( new Value( line ) );
			}
		}
		view.setValue( "Lines", lines );
	}
}
