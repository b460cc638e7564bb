package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The employee shares of a billed invoice: "Distribute" gives each employee whose time the invoice
 * billed a share (EmployeeShare: Invoice, Employee, Share in percent, Amount) by their assessable
 * time, replacing the shares it had.
 */
public class EnterEmployeeShares_Dialog extends DistributeView {

	public EnterEmployeeShares_Dialog( Application application, Document invoiceHeader ) {
		super( application, invoiceHeader, "Application", "Employee shares" );
	}

	@Override
	void distribute() throws Exception {
		Application application = getApplication();
		Document invoiceHeader = getDocument();
		Value invoice = new Value( invoiceHeader.createDocumentLink() );
		// Deleting the invoice's old shares first makes a repeated distribution replace them
		// instead of adding more.
		Query old = Query.create( false, "EmployeeShare" );
		old.add( Query.exp( "Invoice", "=", invoice ) );
		for( Document share : application.performQuery( old ) ) {
			share.delete();
		}
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( "InvoiceHeader", "=", invoice ) );
		Map<Value, Double> times = new LinkedHashMap<>();
		double all = 0;
		for( Document timeBit : application.performQuery( query ) ) {
			// Hours are summed per employee value, in the order each employee first appears.
			times.merge( timeBit.getValue( "Employee" ), timeBit.doubleValue( "AssessableTime" ), Double::sum );
			all += timeBit.doubleValue( "AssessableTime" );
		}
		for( Map.Entry<Value, Double> time : times.entrySet() ) {
			// Percent is rounded to 2 places; with no assessable time every share is 0. Three
			// equal employees get 33.33 each, summing to 99.99.
			double percent = all == 0 ? 0 : Value.round( time.getValue() * 100 / all, 2 );
			Document share = application.createDocument( "EmployeeShare" );
			share.setValue( "Invoice", invoice );
			share.setValue( "Employee", time.getKey() );
			share.setValue( "Share", new Value( percent ) );
			// The amount uses the rounded percent: 1000 × 33.33 / 100 gives 333.3.
			share.setValue( "Amount", new Value( Value.round( invoiceHeader.doubleValue( "InvoiceAmount" ) * percent / 100, 2 ) ) );
			share.save( true );
		}
	}
}
