package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Handles payment events: presets the anticipated receipt date, checks receipts against the
 * invoice total and computes the difference.
 */
public class BackendListener_Payment implements ExtendedActionListener
{
	/**
	 * These must equal the localized payment terms text exactly; any other wording yields no due
	 * date.
	 */
	public final static String WITHIN_14_DAYS = "innerhalb 14 Tagen";

	public final static String WITHIN_30_DAYS = "innerhalb 30 Tagen";


	public void actionPerformed( ActionEvent e ) throws Exception
	{
		Document document = (Document)e.getSource();

		if( e.getActionCommand().equals( "OnChange_Invoice" ) )
		{
			Application application = document.getApplication();

			// Only for unsaved documents (state 0), so a stored anticipated receipt date is not
			// overwritten when the invoice changes.
			if( document.getValue( "Invoice" ).documentLinkValue() != null &&
				document.getState() == 0 )
			{ //Fill anticipated Receipt Date
				try
				{
					Document invoice = application.getDocument( document.getValue( "Invoice" ).documentLinkValue() );
					if( invoice != null && document.hasValue( "AnticipatedReceiptDate" ) )
					{
						// now calculate the Due date out of the paymentTerms and invoicedate.
						DateTime anticipatedDate = getDueDateFromPaymentTerms( invoice );
						if( anticipatedDate != null )
						{
							document.setValue( "AnticipatedReceiptDate", anticipatedDate );
						}
					}
				}
				catch( DataNotFoundException ex )
				{
					//Not found, no thing to set
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
			}

		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) )
		{
			valid( document );
		}
		else if( e.getActionCommand().equals( "AcceptChange" ) )
		{
			acceptChange( document );
		}
		else if( e.getActionCommand().equals( "BeforeInsert" ) )
		{
			updateDifference( document );
		}
		else if( e.getActionCommand().equals( "BeforeUpdate" ) )
		{
			updateDifference( document );
		}
	}

	protected boolean valid( Document document )
	{
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );

		acceptChange( document );

		if( validity == null )
		{
			validity = document.getValidity();
		}
		else
		{
			validity.add( document.getValidity() );
		}

		// Die Rechungssumme muss am Ende immer so hoch oder hoeher sein,
		// wie die Eingangssummen.

		if( document.hasValue( "Index" ) && !document.getValue( "Invoice" ).isNull() )
		{

			// get the sum of the invoice
			// and the sum of the income (Payment)
			// If the sum of payment is already higher then the invoice-Sum,
			// there will becreated an error : money will flow inverse .

			try
			{
				// The check adds this receipt to all other payments on the same invoice, excluding
				// this one by Index so it is not counted twice.
				Document invoice = document.followLink( "Invoice", false );
				if( invoice != null )
				{
					double invoiceAmount = invoice.doubleValue( "InvoiceTotal" );
					double paymentSum = document.doubleValue( "Receipt" );
					Query query = Query.create( false, "Payment" );
					query.add( Query.exp( "Invoice", "=", new Value( invoice.createDocumentLink() ) ) );
					query.add( Query.exp( "Index", "!=", document.getValue( "Index" ) ) );
					CollectionDocument otherPayments = application.performQuery( query );

					for( int p = 0; p < otherPayments.getDocumentCount(); p++ )
					{
						paymentSum += otherPayments.getDocument( p ).doubleValue( "Receipt" );
					}

					// Both sides are rounded to cents before comparing, so 100.004 against 100.00
					// does not count as an overpayment.
					paymentSum = Value.round( paymentSum, 2 );
					invoiceAmount = Value.round( invoiceAmount, 2 );

					// The limit applies only when the PercentPayment field has a Max property.
					if( document.getProperty( "PercentPayment", "Max" ) != null &&
						paymentSum > invoiceAmount )
					{

						if( validity == null )
						{
							validity = new DocumentValidity( document, (byte)2, null );
						}
						else                       // Else add it.
						{
							validity.add( document.getValidity() );
						}

						validity.invalidateField( "Receipt", (byte)2,
							"Receipt amount exceeds invoice amount" );
					}
				}
			}
			catch( DatastoreException ex )
			{
				application.log( ex );
			}
			catch( AccessException ex )
			{
				application.log( ex );
			}

		} // end if Index and Invoice is applied

		if( validity != null )
		{
			document.setValidity( validity );
			return false;
		}

		return true;
	}

	protected boolean acceptChange( Document document )
	{
		DocumentValidity validity = null;
		if( validity != null )
		{
			document.setValidity( validity );
			return false;
		}
		else
		{
			return true;
		}
	}

	private void updateDifference( Document document )
	{
		double invoiceTotal = 0.0;
		double receipt = 0.0;
		double cashDiscount = 0.0;
		double sum = 0.0;

		invoiceTotal = Value.round( document.getValue( "InvoiceTotals" ).doubleValue(), 2 );
		receipt = document.getValue( "Receipt" ).doubleValue();
		cashDiscount = document.getValue( "CashDiscount" ).doubleValue();

		// The discount is a percentage: total 200.00 with discount 2 gives sum 196.00; receipt
		// 190.00 then leaves difference 6.00.
		sum = Value.round( (invoiceTotal * (100.0 - cashDiscount) / 100.0), 2 );

		document.setValue( "Sum", sum );
		document.setValue( "Difference", Value.round( (sum - receipt), 2 ) );

		Application application = document.getApplication();
		// get handle to the view
		View invoiceView = application.getViewManager().getViewForDocument( document.documentLinkValue( "Invoice" ) );
		if( invoiceView != null )
		{
			// avoid warning message (ask save/discard on close)
			invoiceView.setWarnUnsavedData( false );
		}
	}

	/**
	 * Returns the invoice date plus 14 or 30 days for the two known terms, otherwise null, also
	 * when the terms or date are missing.
	 */
	private DateTime getDueDateFromPaymentTerms( Document invoiceDoc )
	{
		DateTime due = null;
		String paymentTerms = null;
		DateTime invoiceDate = null;

		if( invoiceDoc != null )
		{
			if( invoiceDoc.hasValue( "PaymentTerms" ) && !invoiceDoc.getValue( "PaymentTerms" ).isNull() )
			{
				paymentTerms = invoiceDoc.getLocalizedValue( "PaymentTerms" );
			}

			if( !invoiceDoc.getValue( "InvoiceDate" ).isNull() )
			{
				invoiceDate = invoiceDoc.dateValue( "InvoiceDate" );
			}
		}

		if( paymentTerms != null && invoiceDate != null )
		{
			if( paymentTerms.trim().equals( "" ) )
			{
				return due;
			}

			if( paymentTerms.equals( WITHIN_14_DAYS ) )
			{
				// Adds to a copy so the invoice's own date stays unchanged.
				DateTime copy = new DateTime( invoiceDate );
				copy.add( 5, 14 ); // 5 = day field
				return copy;
			}

			if( paymentTerms.equals( WITHIN_30_DAYS ) )
			{
				DateTime copy = new DateTime( invoiceDate );
				copy.add( 5, 30 ); // 5 = day field
				return copy;
			}
		}

		return due;
	}

}
