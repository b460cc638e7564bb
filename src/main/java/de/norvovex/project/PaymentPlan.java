package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.CostManager;

/**
 * A payment plan of a contract: the invoice made when the plan is closed and the contract's
 * volume of planned invoice amounts.
 */
public class PaymentPlan {

	/**
	 * Makes the invoice of a plan that has just been closed: saved closed on insert, or closed
	 * while its stored version is still open on update. A plan holding an invoice gets none. The
	 * invoice bills the contract's project one line of the plan's BillAmount, else InvoiceAmount,
	 * and the plan keeps the link to it in InvoiceHeader.
	 */
	public static void createInvoiceOnClosing( Document paymentPlan, boolean insert ) throws Exception {
		Application application = paymentPlan.getApplication();
		// Only a closed plan without invoice goes on; a plan that already links one never gets a
		// second.
		if( !paymentPlan.getValue( "PaymentPlanClosed" ).booleanValue() || !paymentPlan.getValue( "InvoiceHeader" ).isNull() ) {
			return;
		}
		// On update the stored version tells whether the plan was closed before; if so, the
		// closing isn't new and no invoice is made.
		if( !insert && application.getDocument( paymentPlan.createDocumentLink() ).getValue( "PaymentPlanClosed" ).booleanValue() ) {
			return;
		}
		Document contract = paymentPlan.followLink( "Contract" );
		// BillAmount wins whenever it is set, even at 0; InvoiceAmount only when BillAmount is
		// empty.
		double amount = !paymentPlan.getValue( "BillAmount" ).isNull() ? paymentPlan.doubleValue( "BillAmount" ) : paymentPlan.doubleValue( "InvoiceAmount" );
		Value description = !paymentPlan.getValue( "DescriptionBill" ).isNull() ? paymentPlan.getValue( "DescriptionBill" ) : paymentPlan.getValue( "Description" );

		Document invoice = application.createDocument( "InvoiceHeader" );
		if( contract != null ) {
			invoice.setValue( "Project", contract.getValue( "Project" ) );
		}
		invoice.setValue( "InvoiceDate", application.now() );
		invoice.setValue( "Description", description );
		// The invoice is stored before the line is made, so the line links a stored invoice; it is
		// saved again once the line is listed in it.
		invoice.save( true );

		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Invoice", invoice.createDocumentLink() );
		line.setValue( "Description", description );
		line.setValue( "Hours", 1 );
		line.setValue( "AmountExternal", amount );
		line.setValue( "Cost", CostManager.getInstance().getProjectCost( application ) );
		line.setValue( "Source", new DocumentLink( paymentPlan ) );
		line.save( true );
		invoice.collectionValue( "InvoiceLines" ).add( new Value( line.createDocumentLink() ) );
		invoice.save( true );

		// On update only the document in hand gets the link; nothing here saves it.
		paymentPlan.setValue( "InvoiceHeader", invoice.createDocumentLink() );
		// After insert the plan is stored already: store the link without calling this listener again.
		if( insert ) {
			paymentPlan.getDatastore().activateActions( false );
			try {
				paymentPlan.save( true );
			} finally {
				paymentPlan.getDatastore().activateActions( true );
			}
		}
	}

	/**
	 * Sets the contract's InvoiceVolume to the sum of the InvoiceAmount of its payment plans,
	 * this plan with its values as they are now, and saves the contract.
	 */
	public static void refreshContractSum( Document paymentPlan ) throws Exception {
		Document contract = paymentPlan.followLink( "Contract" );
		if( contract == null ) {
			return;
		}
		Query query = Query.create( false, "PaymentPlan" );
		query.add( "PaymentPlan.Contract", "=", paymentPlan.getValue( "Contract" ) );
		CollectionDocument plans = paymentPlan.getApplication().performQuery( query );
		// The plan counts with its current amount, and its stored copy found by the query is
		// skipped below: plans stored with 1000 (this one) and 2000, this one now at 1500, give
		// 3500.
		double sum = paymentPlan.doubleValue( "InvoiceAmount" );
		for( int i = 0; i < plans.getDocumentCount(); i++ ) {
			Document plan = plans.getDocument( i );
			if( !plan.createDocumentLink().equals( paymentPlan.createDocumentLink() ) ) {
				sum += plan.doubleValue( "InvoiceAmount" );
			}
		}
		contract.setValue( "InvoiceVolume", sum );
		contract.save( true );
	}
}
