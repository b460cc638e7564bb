package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.modules.externalDayRate.ExternalDayRateModuleConfig;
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
		// The job's external price of 100 an hour is the price each billed hour is charged at.
		Document job = saved( application, "Job", "Project", project, "ExternalPrice", 100.0, "InternalPrice", 60.0, "Employee", saved( application, "Employee", "Name", "Biller", "Employee", "bo.bill", "FirstName", "bo.bill", "Login", "bo.bill" ) );
		Document other = saved( application, "InvoiceHeader", "Project", project );
		Document first = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 2.0 );
		Document second = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 1.5 );
		// This bit is already billed on another invoice, so it must not be counted: 2.0 + 1.5 =
		// 3.5 hours.
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 4.0, "InvoiceHeader", other );
		Document invoice = saved( application, "InvoiceHeader", "Project", project, "InvoiceDate", new Value( new DateTime() ) );
		View invoiceView = new View( application );
		invoiceView.setDocument( invoice );
		// The action reads the target invoice from the application data as a view, so it is set
		// before the action fires.
		application.setData( "CurrentInvoice", invoiceView );
		Document selection = new Document( application, "AddInvoice" );
		ValueList entries = new ValueList();
		entries.add( new Value( job.createDocumentLink() ) );
		selection.setValue( "Entries", entries );
		// Only a ticked entry is included.
		selection.collectionValue( "Entries" ).setSelected( 0, true );
		View view = new View( application );
		view.setDocument( selection );

		view.fireAction( "IncludeJobs" );

		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( "Invoice", "=", new Value( invoice.createDocumentLink() ) ) );
		CollectionDocument lines = application.perform( query );
		assertEquals( 1, lines.getDocumentCount() );
		assertEquals( 3.5, lines.get( 0 ).doubleValue( "Hours" ), 0.001 );
		// 3.5 hours at 100 an hour gives 350.
		assertEquals( 350.0, lines.get( 0 ).doubleValue( "AmountExternal" ), 0.001 );
		assertEquals( invoice.createDocumentLink(), application.getDocument( first.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ) );
		assertEquals( invoice.createDocumentLink(), application.getDocument( second.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ) );
	}

	/**
	 * With the external day rate module installed and an invoice line template holding DailyPrice, a
	 * job of a day rate of 800 (the module's day of 8 hours) is priced 100 an hour once saved anew, and
	 * its invoice line keeps the day rate.
	 */
	@Test
	void includingADayRateJobKeepsItsDayRate() throws Exception {
		Application application = TestServer.application();
		Document prototype = new Document( application, "InvoiceLine" );
		// Because the template holds DailyPrice, new invoice lines carry that field.
		prototype.setValue( "DailyPrice", new Value( 0.0 ) );
		// The module counts 8 hours as one day, so a day rate of 800 becomes 100 an hour.
		Server.getServer().installModule( ExternalDayRateModule.MODULE_NAME, new ExternalDayRateModule( new ExternalDayRateModuleConfig( 8.0 ) ) );
		try {
			TestServer.withTemplates( () -> {
				Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
				Document job = saved( application, "Job", "Project", project, "ExternalDayRateType", "Daily", "ExternalDayRate", 800.0, "InternalPrice", 60.0, "Employee", saved( application, "Employee", "Name", "Rater", "Employee", "dy.rate", "FirstName", "dy.rate", "Login", "dy.rate" ) );
				job.save(); // saved anew: its update prices the hour from the day rate
				saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 2.0 );
				saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime() ), "AssessableTime", 6.0 );
				Document invoice = saved( application, "InvoiceHeader", "Project", project, "InvoiceDate", new Value( new DateTime() ) );
				View invoiceView = new View( application );
				invoiceView.setDocument( invoice );
				application.setData( "CurrentInvoice", invoiceView );
				Document selection = new Document( application, "AddInvoice" );
				selection.setValue( "Entries", TestServer.links( job ) );
				selection.collectionValue( "Entries" ).setSelected( 0, true );
				View view = new View( application );
				view.setDocument( selection );

				view.fireAction( "IncludeJobs" );

				Document line = TestServer.linking( application, "InvoiceLine", "Invoice", invoice ).get( 0 );
				// 2 + 6 = 8 hours at 100 an hour gives 800, one full day; DailyPrice keeps the day
				// rate of 800.
				assertEquals( 800.0, line.doubleValue( "AmountExternal" ), 0.001 );
				assertEquals( 800.0, line.doubleValue( "DailyPrice" ), 0.001 );
				return null;
			}, prototype );
		} finally {
			// Installing null removes the module again, in finally, so other tests are not priced
			// by day rate.
			Server.getServer().installModule( ExternalDayRateModule.MODULE_NAME, null );
		}
	}
}
