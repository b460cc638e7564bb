package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.agenda.ForeignInvoiceUtil;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.project.ForeignInvoice;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * ActionListener for ForeignInvoices in the frontend
 */
public class FrontendListener_ForeignInvoice extends AbstractFrontendListener
{
/**
 * Holds the invoice whose booking date is being edited between the AlterBookingDate action and the
 * OK action from the date dialog, which goes to this same listener.
 */
Document original = null;

	@Override
	public void actionPerformed( ActionEvent e )
		throws Exception
	{
		View view = (View)e.getSource();
		Application application = view.getApplication();
		Document foreignInvoice = view.getDocument();

		//read invoice status
		String invoiceStatus = "";
		invoiceStatus = foreignInvoice.stringValue( "InvoiceStatus" );
		if( invoiceStatus == null )
			invoiceStatus = InvoiceStatus.NO_INVOICE.toString();

		//check if include Action is allowed
		if( e.getActionCommand().equals( "IncludeForeignInvoice" ) && !invoiceStatus.equals( InvoiceStatus.NO_INVOICE.toString() ) )
		{
			// An unsaved document (state 0) gets the save prompt instead of the status warning.
			if( foreignInvoice.getState() == 0 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			String message = application.getCaption( "Warning", "Billed or cancelled foreign invoices may not be modified" );
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
		}

		//include ForeignInvoice
		if( e.getActionCommand().equals( "IncludeForeignInvoice" ) && invoiceStatus.equals( InvoiceStatus.NO_INVOICE.toString() ) )
		{
			// Including needs state 1; any other state gets the save prompt and stops.
			if( foreignInvoice.getState() != 1 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			ValueList invoiceLines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
			// An invoice with no lines is not billed; the dialog is shown and nothing else
			// happens.
			if( invoiceLines.size() < 1 )
			{
				LocalizedString locMessage = new LocalizedString( "Error", "Foreign invoices without lines cannot be included" );
				String message = locMessage.toString( application.getLanguage() );
				view.showDialog( new ViewDialog( (byte) 2, message, null ) );
			}
			else
			{
				// The description must be filled before billing, so the invoice is checked after
				// the line count.
				if( foreignInvoice.getValue( "Description" ).isNull() )
				{
					view.showError( Phrase.mustNotBeEmpty( foreignInvoice.getCaption( "Description" ) ) );
					return;
				}
				ForeignInvoice.billInvoice( application, view, foreignInvoice, invoiceLines );
			}
		}

		//check if foreignInvoice can be cancelled
		if( e.getActionCommand().equals( "CancelForeignInvoice" ) && !invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) )
		{
			if( foreignInvoice.getState() == 0 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			String message = application.getCaption( "Warning", "Only billed foreign invoices may be cancelled" );
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
		}

		//cancel invoice
		if( e.getActionCommand().equals( "CancelForeignInvoice" ) && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) )
		{
			if( foreignInvoice.getState() != 1 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}

			//check if positions have already been used in another invoice.
			Value preventCancel = foreignInvoice.getProperty( "PreventCancelWhenBilled" );
			// Cancellation is blocked only when the PreventCancelWhenBilled property is set and
			// true; a null property lets any billed invoice be cancelled.
			if( ! J.isNull( preventCancel ) && preventCancel.booleanValue() )
			{
				ValueList invoiceLines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
				boolean prevent = false;
				for( int i = 0; i < invoiceLines.size(); i++ )
				{
					DocumentLink link = invoiceLines.get( i ).documentLinkValue();
					// Access control is switched off on the link so lines the current user may not
					// see are still checked.
					link.setAccessControl( false );
					Document lineDoc = null;
					try
					{
						lineDoc = application.getDocument( link );
					}
					catch( DatastoreException ex )
					{
						application.handleException( ex );
					}
					catch( AccessException ex )
					{
						application.handleException( ex );
					}
					// A line that could not be read is skipped, so it never blocks the
					// cancellation.
					if( lineDoc != null )
					{
						// A line counts as used if it carries its own InvoiceHeader link or if a
						// billed invoice has an InvoiceLine whose Source points at it.
						if( ! lineDoc.getValue( "InvoiceHeader" ).isNull() )					
							prevent = true;
						else
						{
							//check if document has been used
							Query query = Query.create( false, "InvoiceLine" );		
							query.add( "Source", "=", new Value( lineDoc.createDocumentLink() ) );
							query.add( "InvoiceLine.Invoice", "->", "InvoiceHeader" );
							query.add( Query.exp( "InvoiceHeader.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
							CollectionDocument result = (CollectionDocument) application.performQuery( query );
							if( result.getDocumentCount() > 0 )
								prevent = true;
						}
					}
				}
				// Every line is checked before deciding, so one used line is enough to stop the
				// whole cancellation.
				if( prevent )
				{
					view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Application", "At least one position has already been billed. Document can no longer be cancelled" ), null ) );
					return;
				}
			}

			//elements can be cancelled. cancel now
			foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.CANCELLED.toString() ) );

			//check if a foreign payment has been set
			ValueList payments = (ValueList)foreignInvoice.collectionValue( "ForeignPayments" );
			Document paymentDoc = null;
			Value paymentKey = null;
			if( payments.size() > 0 )
			{
				paymentKey = new Value(( DocumentLink)payments.get( 0 ).documentLinkValue() );
				DocumentLink link = paymentKey.documentLinkValue();
				try
				{
					paymentDoc = application.getDocument( link );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
			}
			// The status is set again after the payment lookup so the value saved below is
			// CANCELLED whatever the earlier lookup touched.
			foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.CANCELLED.toString() ) );
			foreignInvoice.setValue( "DateCancelled", application.getLocalTime().now() );

			try
			{
				// The cancelled status is saved before the payment is handled, so a failure
				// deleting the payment still leaves the invoice cancelled.
				foreignInvoice.save( true );
				foreignInvoice.rightsChanged();
				/**
				 * check if a foreign payment has been attached to the foreign invoice. If the receipt
				 * entry of the foreign payment is 0, remove the entry from the collection and directly
				 * delete the payment. Otherwise ask the user if the payment should be deleted.
				 */
				if( paymentDoc != null )
				{
					// When Receipt is zero the payment is deleted straight away; any other payment
					// is kept and the user is asked first, whose Yes arrives as
					// DeleteForeignPaymentYes.
					if( ( paymentDoc.getValue( "Date" ) == null &&
					paymentDoc.getValue( "Date" ).isNull() ) &&
					( paymentDoc.getValue( "Receipt" ) == null &&
					paymentDoc.getValue( "Receipt" ).isNull() ) ||
					paymentDoc.doubleValue( "Receipt" ) == 0 )
					{
						foreignInvoice.getValue( "ForeignPayments" ).collectionValue().remove( 0 );
						try
						{
							paymentDoc.delete( ArchiveManagerContainer.DEFAULT );
						}
						catch( DatastoreException ex )
						{
							application.handleException( ex );
						}
						catch( AccessException ex )
						{
							application.handleException( ex );
						}
					}
					else
					{
						view.showDialog( new ViewDialog( (byte) 4, application.getCaption( "Question", "Delete the foreign payment belonging to this foreign invoice" ), "actionEvent:DeleteForeignPayment",ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
					}
			
				}
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
				return;
			}

			//Agenda bearbeiten
			Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
			Document agendaConfig =  (Document)projectile.getCustomization("Agenda");
			if( agendaConfig != null )
				ForeignInvoiceUtil.bookInvoice( foreignInvoice );

			//Datev bearbeiten
			if( DatevUtils.useDatev( projectile ) )
			{
				Document datevConfig = projectile.getCustomization( "Datev" );
				if( datevConfig != null )
				{
					ValueList invoiceLines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
					//do update of Datev
					Vector positions = ForeignInvoice.groupedPositions( application, foreignInvoice );
					// Reverses each grouped position in Datev: positive amounts are booked with
					// the first flag true, negative amounts are made positive and booked with it
					// false. For example -120.0 becomes 120.0 and is booked with false.
					for( int i=0; i < positions.size(); i++ )
					{
						Document position = (Document)positions.elementAt( i );
						if( ( (Document) position).doubleValue( "AmountExternal" ) > 0 )
							DatevExport.dokumentBuchen( position, true, true );
						else
						{
							((Document)position).setValue( "AmountExternal",0.0 - ( (Document) position).doubleValue( "AmountExternal" ) );
							DatevExport.dokumentBuchen( position, false, true ); 
						}
					}
					//mark all lines of the foreign invoice as cancelled
					for( int i = 0; i < invoiceLines.size(); i++ )
					{
						DocumentLink link = ( (DocumentLink)invoiceLines.get( i ).documentLinkValue() );
						link.setAccessControl( false );
						Document lineDoc = null;
						try
						{
							lineDoc = application.getDocument( link );
						}
						catch( DatastoreException ex )
						{
							application.handleException( ex );
						}
						catch( AccessException ex )
						{
							application.handleException( ex );
						}
						if( lineDoc != null )
						{
							if( lineDoc.hasValue( "Status" ) )
							{
								lineDoc.setValue( "Status",new Value( "Cancelled" ) );
								lineDoc.save( true );
							}
						}
					}
				}
			}
			//remove foreignINvoice from anticipated invoices, if necessary
			ForeignInvoice.deMapAnticipatedInvoices( foreignInvoice, null );
			//update invoiced hours of order
			 OrderHeaderUtils.updateInvoicedHours( foreignInvoice ); 
		}

		//delete association with foreign payment
		if( e.getActionCommand().equals( "DeleteForeignPaymentYes" ) )
		{
			//Remove foreign payment
			ValueList payments = (ValueList)foreignInvoice.collectionValue( "ForeignPayments" );
			Document paymentDoc = null;
			Value paymentKey = null;
			if( payments.size() > 0 )
			{
				paymentKey = new Value( (DocumentLink)payments.get( 0 ).documentLinkValue() );
				DocumentLink link = paymentKey.documentLinkValue();
				try
				{
					paymentDoc = application.getDocument( link );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
			}
			// This assumes the payment collection still has an entry and the payment was found;
			// the answer comes from the question shown during cancellation, which appears only
			// when a payment existed.
			foreignInvoice.getValue( "ForeignPayments" ).collectionValue().remove( 0 );
			try
			{
				paymentDoc.delete( ArchiveManagerContainer.DEFAULT );
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			catch( AccessException ex )
			{
				application.handleException( ex );
			}
			// The invoice was already cancelled before the question was asked; the status is set
			// again so the save after removing the payment keeps it.
			foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.CANCELLED.toString() ) );

			try
			{
				foreignInvoice.save( true );
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
		}

		//create new ForeignInvoice from a cancelled invoice
		if( e.getActionCommand().equals( "NewFromCancelledForeignInvoice" ) && invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) )
		{
			if( foreignInvoice.getState() != 1 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}

			Document newInvoice = application.createDocument( "ForeignInvoice" );
			//copy data
			try
			{
				newInvoice.setValue( "Description", foreignInvoice.getValue( "Description" ) );
				newInvoice.setValue( "Supplier", foreignInvoice.getValue( "Supplier" ) );
				newInvoice.setValue( "DateBegin", foreignInvoice.getValue( "DateBegin" ) );
				newInvoice.setValue( "DateEnd", foreignInvoice.getValue( "DateEnd" ) );
				newInvoice.setValue( "InvoiceAmount", foreignInvoice.getValue( "InvoiceAmount" ) );
				newInvoice.setValue( "InvoiceTotal", foreignInvoice.getValue( "InvoiceTotal" ) );
				newInvoice.setValue( "Employee", foreignInvoice.getValue( "Employee" ) );
				newInvoice.setValue( "InvoiceDate", foreignInvoice.getValue( "InvoiceDate" ) );
				newInvoice.setValue( "Note", foreignInvoice.getValue( "Note" ) );
				// Only the copy made from a cancelled invoice links back to its source and keeps
				// OriginalOrder; the plain copy below does not.
				newInvoice.setValue( "OriginalInvoice", new Value( new DocumentLink( foreignInvoice ) ) );
				if( foreignInvoice.hasValue( "OriginalOrder" ) )
					newInvoice.setValue( "OriginalOrder", foreignInvoice.getValue( "OriginalOrder" ) );
				//save and add lines
				newInvoice.save( true );
			}
			catch( DataNotFoundException ex ) {}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			ValueList invoiceLines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
			for( int i = 0; i < invoiceLines.size(); i++ )
			{
				Document newInvoiceLine = application.createDocument( "ForeignInvoiceLine" );	
				Value oldLineKey = new Value( (DocumentLink)invoiceLines.get( i ).documentLinkValue() );
				DocumentLink link = oldLineKey.documentLinkValue();
				Document oldLineDoc = null;
				try
				{
					oldLineDoc = application.getDocument( link );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
				if( oldLineDoc != null )
				{
					// Reloaded before every line so the link built from it points at the saved
					// state of the new invoice.
					newInvoice.reload();
					newInvoiceLine.setValue( "Invoice",new Value( new DocumentLink( newInvoice ) ) );
					newInvoiceLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description" ) ) );
					newInvoiceLine.setValue( "Project", new Value( oldLineDoc.getValue( "Project" ) ) );
					newInvoiceLine.setValue( "AmountExternal", new Value( oldLineDoc.getValue( "AmountExternal" ) ) );
					newInvoiceLine.setValue( "ValueAddedTax", new Value( oldLineDoc.getValue( "ValueAddedTax" ) ) );
					newInvoiceLine.setValue( "AmountInternal", new Value( oldLineDoc.getValue( "AmountInternal" ) ) );
					newInvoiceLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost" ) ) );
					newInvoiceLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note" ) ) );
					if( newInvoiceLine.hasValue( "CostCenter" ) )
						newInvoiceLine.setValue( "CostCenter", oldLineDoc.getValue( "CostCenter" ) );
					if( newInvoiceLine.hasValue( "Item" ) )
					  {
						  // An empty Item on the old line is left unset on the new line rather
						  // than copied over.
						  if(oldLineDoc.getValue( "Item" ).isNull() )
						  {}
						  else
						  newInvoiceLine.setValue( "Item", oldLineDoc.getValue( "Item" ) );
					  }
					if( newInvoiceLine.hasValue( "Hours" ) )
						newInvoiceLine.setValue( "Hours", oldLineDoc.getValue( "Hours" ) );
					if( newInvoiceLine.hasValue( "NumberItemDbl" ) )
						newInvoiceLine.setValue( "NumberItemDbl", oldLineDoc.getValue( "NumberItemDbl" ) );
					if( newInvoiceLine.hasValue( "Price" ) )
						newInvoiceLine.setValue( "Price", oldLineDoc.getValue( "Price" ) );
					if( newInvoiceLine.hasValue( "Employee" ) )
						newInvoiceLine.setValue( "Employee", oldLineDoc.getValue( "Employee" ) );
					if( newInvoiceLine.hasValue( "OrderLine" ) )
						newInvoiceLine.setValue( "OrderLine", oldLineDoc.getValue( "OrderLine" ) );
					if( newInvoiceLine.hasValue( "Jobs" ) )
					{
						Value visible = newInvoiceLine.getProperty( "Jobs", "Visible" );		
						// Jobs, Job and ToBeBilled are copied only when the field has no Visible
						// property or it is true, so hidden fields keep the defaults of the new
						// line.
						if( visible == null || visible.booleanValue() == true )
							newInvoiceLine.setValue( "Jobs", new Value( oldLineDoc.getValue( "Jobs" ) ) );
					}
					if( newInvoiceLine.hasValue( "Job" ) )
					{
						Value visible = newInvoiceLine.getProperty( "Job", "Visible" );		
						if( visible == null || visible.booleanValue() == true )
							newInvoiceLine.setValue( "Job", new Value( oldLineDoc.getValue( "Job" ) ) );
					}
					if( newInvoiceLine.hasValue( "ToBeBilled" ) )
					{
						Value visible = newInvoiceLine.getProperty( "ToBeBilled", "Visible" );		
						if( visible == null || visible.booleanValue() == true )
							newInvoiceLine.setValue( "ToBeBilled", new Value( oldLineDoc.getValue( "ToBeBilled" ) ) );
					}

					try
					{
						newInvoiceLine.save( true );
					}
					catch( DataNotFoundException ex ) {}
					catch( DatastoreException ex )
					{
						application.handleException( ex );
					}	
				}
			}
			try
			{
				// The invoice is reloaded and saved once more after all lines exist, so the header
				// is stored with the lines attached.
				newInvoice.reload();
				newInvoice.save( true );
			}
			catch( DataNotFoundException ex ) {}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			application.showDocument( newInvoice );
		}

		//create new ForeignInvoice including all data
		if( e.getActionCommand().equals( "NewFromForeignInvoice" ) )
		{
			if( foreignInvoice.getState() != 1 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}

			Document newInvoice = application.createDocument( "ForeignInvoice" );
			//copy data
			try
			{
				newInvoice.setValue( "Description", foreignInvoice.getValue( "Description" ) );
				newInvoice.setValue( "Supplier", foreignInvoice.getValue( "Supplier" ) );
				newInvoice.setValue( "DateBegin", foreignInvoice.getValue( "DateBegin" ) );
				newInvoice.setValue( "DateEnd", foreignInvoice.getValue( "DateEnd" ) );
				newInvoice.setValue( "InvoiceAmount", foreignInvoice.getValue( "InvoiceAmount" ) );
				newInvoice.setValue( "InvoiceTotal", foreignInvoice.getValue( "InvoiceTotal" ) );
				newInvoice.setValue( "Employee", foreignInvoice.getValue( "Employee" ) );
				newInvoice.setValue( "InvoiceDate", foreignInvoice.getValue( "InvoiceDate" ) );
				newInvoice.setValue( "Note", foreignInvoice.getValue( "Note" ) );
				//save and add lines
				newInvoice.save( true );
			}
			catch( DataNotFoundException ex ) {}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			ValueList invoiceLines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
			for( int i = 0; i < invoiceLines.size(); i++ )
			{
				Document newInvoiceLine = application.createDocument( "ForeignInvoiceLine" );	
				Value oldLineKey = new Value( (DocumentLink)invoiceLines.get( i ).documentLinkValue() );
				DocumentLink link = oldLineKey.documentLinkValue();
				Document oldLineDoc = null;
				try
				{
					oldLineDoc = application.getDocument( link );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
				if( oldLineDoc != null )
				{
					newInvoice.reload();
					newInvoiceLine.setValue( "Invoice",new Value( new DocumentLink( newInvoice ) ) );
					newInvoiceLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description" ) ) );
					newInvoiceLine.setValue( "Project", new Value( oldLineDoc.getValue( "Project" ) ) );
					newInvoiceLine.setValue( "AmountExternal", new Value( oldLineDoc.getValue( "AmountExternal" ) ) );
					newInvoiceLine.setValue( "ValueAddedTax", new Value( oldLineDoc.getValue( "ValueAddedTax" ) ) );
					newInvoiceLine.setValue( "AmountInternal", new Value( oldLineDoc.getValue( "AmountInternal" ) ) );
					newInvoiceLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost" ) ) );
					newInvoiceLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note" ) ) );
					if( newInvoiceLine.hasValue( "CostCenter" ) )
						newInvoiceLine.setValue( "CostCenter", oldLineDoc.getValue( "CostCenter" ) );
					try
					{
						newInvoiceLine.save( true );
					}
					catch( DataNotFoundException ex ) {}
					catch( DatastoreException ex )
					{
						application.handleException( ex );
					}	
				}
			}
			try
			{
				newInvoice.reload();
				newInvoice.save( true );
			}
			catch( DataNotFoundException ex ) {}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			application.showDocument( newInvoice );
		}

		//check if foreignInvoice can be deleted
		if( e.getActionCommand().equals( "DeleteForeignInvoice" ) && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) )
		{
			String message = application.getCaption( "Warning", "Only cancelled foreign invoices may be deleted" );
			message = message + " " + application.getCaption( "Warning", "Cancel this foreign invoice first" );
			if( foreignInvoice.getState() == 0 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
		}

		//delete invoice
		if( e.getActionCommand().equals( "DeleteForeignInvoice" ) &&
			( invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) ||
			invoiceStatus.equals( InvoiceStatus.NO_INVOICE.toString() ) ) )
		{
			if( foreignInvoice.getState() == 0 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			// The first option sends DeleteInvoiceYes; the empty second option makes No do
			// nothing.
			String[] options = new String[2];
			options[0] = "actionEvent:DeleteInvoiceYes";
			options[1] = "";
			view.showDialog( new ViewDialog( (byte) 4, application.getCaption( "Really delete the foreign invoice" ), null, options, ViewDialog.yesNoCaptions( application ) ) );
		}

		//delete invoice
		if( e.getActionCommand().equals( "DeleteInvoiceYes" ) )
		{
			if( foreignInvoice.getState() == 0 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			try
			{
				// The status is reset and saved before deletion, and the unsaved data warning is
				// turned off so closing the view does not ask about it.
				foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.NO_INVOICE.toString() ) );
				foreignInvoice.save( true );
				foreignInvoice.rightsChanged();
				view.setWarnUnsavedData( false );
				// The view is closed only after a successful delete; on failure it stays open.
				foreignInvoice.delete( ArchiveManagerContainer.DEFAULT );
				application.close( view );
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			catch( AccessException ex )
			{
				application.handleException( ex );
			}
		}

		//alter foreign invoice's booking date
		if( e.getActionCommand().equals( "AlterBookingDate" ) )
		{
			// Remembered here because the OK event comes from the dialog view, whose document is
			// the dialog data and not the invoice.
			original = foreignInvoice;
			// With no stored booking date the dialog opens on a fresh DateTime instead of an empty
			// field.
			DateTime bookingDate = new DateTime();
			if( foreignInvoice.getValue( "BookingDate" ) == null || foreignInvoice.getValue( "BookingDate" ).isNull() )
			{}
			else
			{
				bookingDate = foreignInvoice.dateValue( "BookingDate" );
			}

			Document dialogData = new Document( application );

			try
			{
				dialogData.addValue( "Date", new Value( (byte) 4 ), false );
				dialogData.setValue( "Date", new Value( bookingDate ) );
			}
			catch( DuplicateValueException ex ){}
			View dateView = application.getViewManager().createView();
			dateView.setDocument( dialogData );
			dateView.setCaption( application.getCaption( "Alter Date" ) );
			ViewComponent component = view.createViewComponent( (byte) 1,"Label_Date",0,1,1,1 );
			( (LabelComponent) component ).setCaption( application.getCaption( "Document","BookingDate" ) );
			dateView.install( component );	
			component = view.createViewComponent( (byte) 3,"Date", 1, 1, 1, 1 );
			dateView.install( component );
			component = view.createViewComponent( (byte) 2,"OK",1,3,1,1 );
			( (LabelComponent) component ).setCaption( "OK" );
			( (ButtonComponent) component).setOnAction( "actionEvent:OK" );
			dateView.install( component );
			// Sending the dialog's events to this listener is what routes its OK button back into
			// the OK branch below.
			dateView.setActionListener( this );
			application.showView( dateView );
		}

		if( e.getActionCommand().equals( "OK" ) )
		{
			Document dialogData = ( Document) view.getDocument();
			View dateView = ( View) e.getSource();
//read the information inserted into the dialog view
			dialogData = ( Document) dateView.getDocument();
			DateTime date = null;
			date = dialogData.dateValue( "Date" );
			// Nothing is written if no date was entered, no invoice was remembered or the invoice
			// type has no BookingDate field; the dialog closes in every case.
			if( date != null && original != null && original.hasValue( "BookingDate" ) )
			{
				original.setValue( "BookingDate", new Value( date ) );
				try
				{
					original.save( true );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( ApplicationException ex )
				{
					application.handleException( ex );
				}
			}
			application.close( dateView );
		}

		//remove relation to original foreign invoice
		if( e.getActionCommand().equals( "RemoveLinkToOriginalForeignInvoice" ) &&
			foreignInvoice.hasValue( "OriginalInvoice" ) )
		{
			// Writing an empty value clears the link; the branch runs only where the document type
			// has the field.
			foreignInvoice.setValue( "OriginalInvoice", new Value( (byte) 8 ) );
			foreignInvoice.save( true );
			view.redisplay();
		}
		//remove relation to original order
		if( e.getActionCommand().equals( "RemoveLinkToOriginalOrder" ) &&
			foreignInvoice.hasValue( "OriginalOrder" ) )
		{
			foreignInvoice.setValue( "OriginalOrder",new Value( (byte) 8 ) );
			foreignInvoice.save( true );
			view.redisplay();
		}

		//Map anticipated invoice, for billed invoice.
		if( e.getActionCommand().equals( "MapAnticipatedInvoices" ) )
		{
			// Mapping runs only for billed invoices; other statuses get a warning and stop.
			if( ! invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) )
			{
				String message = application.getCaption( "Warning", "Mapping of anticipated invoices may only be performed for billed foreign invoices" );
				view.showDialog( new ViewDialog( (byte) 1, message, null ) );
				return;
			}
			ForeignInvoice.mapAnticipatedInvoices( foreignInvoice, null, view );
		}

		//reset invoice status
		if( e.getActionCommand().equals( "ResetInvoiceStatus" ) )
		{
			try
			{
				foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.NO_INVOICE.toString() ) );
				foreignInvoice.save( true );
				foreignInvoice.rightsChanged();
				//recalculate rights for the positions
				boolean skipPositions = false;
				if( view != null )
				{
					ViewComponent c = (ViewComponent)view.get( "ForeignInvoiceLines" );
					if( c == null )
						skipPositions = true;
					else
					{
						if( c instanceof ParentComponent )
						{
							View subView = ((ParentComponent)c).getSubView();
							if( ! (subView instanceof EditListView ) )
								skipPositions = true;
							else
							{
								EditListView listView = (EditListView) subView;
								if( listView.size() < 1 )
									skipPositions = true;
								else
								{
									for( int i = 0; i < listView.size(); i++ )
									{
										try
										{
											Document line = (Document) ((EditListView)subView).getDocument( i );
											line.rightsChanged();
										}
										catch( DatastoreException ex )
										{
											// A line whose rights could not be refreshed is logged
											// and the loop goes on with the next one.
											application.log( ex );
										}	
										catch( AccessException ex )
										{
											application.log( ex );
										}
									}
								}
							}
						}	
					}
				}
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
		}

		//create position on TradeDiscount.
		if( e.getActionCommand().equals( "AddTradeDiscountPosition" ) )
		{
			if( foreignInvoice.getState() != 1 )
			{
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ),null ) );
				return;
			}
			// A trade discount is added only to unsaved invoices that are neither billed nor
			// cancelled and have at least one line.
			if( ! invoiceStatus.equals( InvoiceStatus.NO_INVOICE.toString() ) )
			{
				String message = application.getCaption( "Warning", "Billed or cancelled invoices may not be modified" );
				view.showDialog( new ViewDialog( (byte) 1, message, null ) );
				return;
			}
			ValueList lines = foreignInvoice.collectionValue( "ForeignInvoiceLines" );
			if( lines.size() < 1 )
			{
				String message = application.getCaption( "Warning", "Rebate can only be granted in case there is at least position" );
				view.showDialog( new ViewDialog( (byte) 1, message, null ) );
				return;
			}
			InvoiceHeader.createTradeDiscountPosition( foreignInvoice, true );		
		}

		//show budgets not associated with a foreignInvoice and include them
		if( e.getActionCommand().equals( "IncludeProjectBudgets" ) )
		{
			DocumentTemplate budgetTemplate = application.getTemplate( "Default", "Budget" );
			// The action runs only where budgets can link to a foreign invoice line and the
			// invoice has a Project field.
			if( budgetTemplate.hasValue( "ForeignInvoiceLine" ) && foreignInvoice.hasValue( "Project" ) )
			{
				if( foreignInvoice.getState() != 1 )
				{
					view.showError( Loc.system( "Please save the Document before performing Actions with it" ) );
					return;
				}
				if( foreignInvoice.getValue( "Project" ).isNull() )
				{
					view.showError( Phrase.pleaseSelect( Loc.name( "Project" ) ) );
					return;
				}
				Document project =  foreignInvoice.followLink( "Project", false );
				if( project!= null )
				{
					//do query
					Query query = Query.create( false, "Budget" );
					query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
					// Selects the budgets of the project that are not yet linked to any foreign
					// invoice line.
					query.add( Query.exp( "ForeignInvoiceLine", "=", new Value( (byte) 8 ) ) );
					CollectionDocument selection = (CollectionDocument) application.perform( query );
					selection.setType( "AddForeignInvoice" );
					( ( View) view).getApplication().putData( "CurrentForeignInvoice", view );
					SelectAndIncludeUtil.show( application, "actionEvent:IncludeProjectBudgets", selection, null );
				}
			}
		}

		// Every command, handled here or not, is passed on to the base listener afterwards.
		super.actionPerformed( e );
	}
}
