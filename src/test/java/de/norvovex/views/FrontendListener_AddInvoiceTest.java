package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_AddInvoiceTest {

	/**
	 * Including a job bills its unbilled time bits on one invoice line, priced at the job's
	 * external price, and marks the bits billed by the invoice; a billed bit is left out.
	 */
	@Test
	void includingAJobBillsItsUnbilledTime() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document job = saved( application, "Job", "Project", project, "ExternalPrice", 100.0, "InternalPrice", 60.0, "Employee", saved( application, "Employee", "Name", "Biller", "Employee", "bo.bill", "FirstName", "bo.bill", "Login", "bo.bill" ) );
		Document other = saved( application, "InvoiceHeader", "Project", project );
		Document first = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 2.0 );
		Document second = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 1.5 );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 4.0, "InvoiceHeader", other );
		Document invoice = saved( application, "InvoiceHeader", "Project", project, "InvoiceDate", new Value( new DateTime() ) );
		View invoiceView = new View( application );
		invoiceView.setDocument( invoice );
		application.setData( "CurrentInvoice", invoiceView );
		Document selection = new Document( application, "AddInvoice" );
		ValueList entries = new ValueList();
		entries.add( new Value( job.createDocumentLink() ) );
		selection.setValue( "Entries", entries );
		selection.collectionValue( "Entries" ).setSelected( 0, true );
		View view = new View( application );
		view.setDocument( selection );

		view.fireAction( "IncludeJobs" );

		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( "Invoice", "=", new Value( invoice.createDocumentLink() ) ) );
		CollectionDocument lines = application.perform( query );
		assertEquals( 1, lines.getDocumentCount() );
		assertEquals( 3.5, lines.get( 0 ).doubleValue( "Hours" ), 0.001 );
		assertEquals( 350.0, lines.get( 0 ).doubleValue( "AmountExternal" ), 0.001 );
		assertEquals( invoice.createDocumentLink(), application.getDocument( first.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ) );
		assertEquals( invoice.createDocumentLink(), application.getDocument( second.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ) );
	}
}
