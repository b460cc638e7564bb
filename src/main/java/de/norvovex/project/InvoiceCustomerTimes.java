package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Times tracked for customers: time bits naming the customer they were worked for (Customer).
 */
public final class InvoiceCustomerTimes {

	private InvoiceCustomerTimes() {
	}

	/** Shows the customers for whom time on the invoice's project's jobs was tracked that no invoice billed yet, each once. */
	public static void showRelevantCustomers( Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		Query jobs = Query.create( false, "Job" );
		jobs.add( Query.exp( "Project", "=", invoiceHeader.getValue( "Project" ) ) );
		// A LinkedHashSet keeps each customer once, in the order first found.
		Set<Value> customers = new LinkedHashSet<>();
		// One time-bit query for each job, so the cost grows with the project's jobs.
		for( Document job : application.performQuery( jobs ) ) {
			Query times = Query.create( false, DocumentType.TIME_BIT );
			times.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
			times.add( Query.exp( "InvoiceHeader", "=", new Value( (byte) 8 ) ) );
			times.add( Query.exp( "Customer", "!=", new Value( (byte) 8 ) ) );
			for( Document timeBit : application.performQuery( times ) ) {
				customers.add( timeBit.getValue( "Customer" ) );
			}
		}
		// Captioned by the Customer template; it is shown even when empty.
		CollectionDocument shown = new CollectionDocument( application, application.getCaption( "Template", "Customer" ) );
		for( Value customer : customers ) {
			// Each customer is loaded by its link from a time bit.
			shown.addDocument( application.load( customer.documentLinkValue() ) );
		}
		application.show( shown );
	}
}
