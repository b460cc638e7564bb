package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.util.DateTime;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

public class InvoiceHeader extends DirectProjectDependant implements Header {
    
    /**
     * Opens a dialog asking for a trade discount percentage and, on OK, applies it to every line
     * of the given invoice, offer, order or confirmation header, skipping rebate positions.
     */
    public static void addTradeDiscoutToAllPositions( final Document document ) {
        final Application application = document.getApplication();
        final Document data = new Document( application );
        final DocumentLink invoiceLink = document.createDocumentLink();
        // invoiceLink is not read afterwards; the document travels to the listener through the
        // hidden "Document" value instead.
        invoiceLink.setAccessControl( false );
        double discountPercent = 0.0;
        try {
            data.addValue( "TradeDiscountPercent", new Value( discountPercent ), false );
            data.setProperty( "TradeDiscountPercent", "Precision", new Value( 2 ) );
            data.setProperty( "TradeDiscountPercent", "Unit", new Value( "%" ) );
            // The listener reads the target document back from the dialog's data, so this value
            // must stay present even though it is hidden.
            data.addValue( "Document", new Value( new DocumentLink( document ) ), false );
            data.setProperty( "Document", "Visible", new Value( false ) );
        } catch ( final DuplicateValueException ex ) {
            // cannot happen
        }
        final String topic = application.getCaption( "Application", "Add trade discount to all positions" );
        final String text = application.getCaption( "Application", "Please enter precentage of rebate." );
        final SimpleInputDialog dialog = new SimpleInputDialog( "<STRONG>" + topic + "</STRONG><BR>" + text, data, new ExtendedActionListener() {
            
            @Override
            public void actionPerformed( final ActionEvent e ) throws Exception {
                final View view = (View) e.getSource();
                final Document data = view.getDocument();
                final Application application = data.getApplication();
                final Document document = application.getDocument( data.documentLinkValue( "Document" ) );
                final double percent = data.doubleValue( "TradeDiscountPercent" );
                // Stays an empty collection for any other header type, so OK then changes nothing
                // but still closes the view.
                CollectionDocument lines = new CollectionDocument( application, false );
                if ( document.getType().equals( "InvoiceHeader" ) ) {
                    final InvoiceHeader invUtil = new InvoiceHeader( document );
                    lines = invUtil.getLines();
                } else if ( document.getType().equals( "OfferHeader" ) ) {
                    final OfferHeader offerUtil = new OfferHeader( document );
                    lines = offerUtil.getLines();
                } else if ( document.getType().equals( "OrderHeader" ) ) {
                    final OrderHeader orderUtil = new OrderHeader( document );
                    lines = orderUtil.getLines();
                } else if ( document.getType().equals( "ConfirmationHeader" ) ) {
                    final ConfirmationHeader confirmationUtil = new ConfirmationHeader( document );
                    lines = confirmationUtil.getLines();
                }
                if ( e.getActionCommand().equals( "OK" ) ) {
                    for ( int lineIndex = 0; lineIndex < lines.getDocumentCount(); lineIndex++ ) {
                        // set inner rebate & calculate rebate values
                        final Document lineDoc = lines.getDocument( lineIndex );
                        // A line counts as a rebate position if its Source links to a Customer or
                        // its RabatePos flag is true; such lines keep their own discount.
                        boolean isRebatePosition = false;
                        if ( lineDoc.hasValue( "Source" ) && ! lineDoc.getValue( "Source" ).isNull() ) {
                            final DocumentLink sourceLink = lineDoc.documentLinkValue( "Source" );
                            if ( sourceLink != null && sourceLink.getType().equals( "Customer" ) ) {
                                isRebatePosition = true;
                            }
                        }
                        if ( lineDoc.hasValue( "RabatePos" ) && lineDoc.getValue( "RabatePos" ).booleanValue() ) {
                            isRebatePosition = true;
                        }
                        if ( !isRebatePosition ) {
                            lineDoc.setValue( "TradeDiscount", percent );
                            // Must run after TradeDiscount is set, since the amounts are derived
                            // from it.
                            InvoiceLine.calculateTradeDiscount( lineDoc );
                            try {
                                // A failed save is logged and the loop continues, so some lines
                                // may be updated while others are not.
                                lineDoc.save( true );
                            } catch ( final DatastoreException ex ) {
                                application.log( ex );
                            }
                        }
                    }
                }
                // The view is closed for every action command, not only OK.
                application.close( view );
            }
        } );
        application.show( dialog );
    }
    
    /**
     * Builds a final account from the offer when the invoice has no lines yet: each offered job
     * gets the hours not yet billed, and each top-level cost the amount not yet billed. Returns an
     * empty string on success or a message when a billed invoice of the project is not expense
     * based.
     */
    public static String createFinalAccountOnOffer( final Application application, final Projectile projectile, final Document document, final ComputationCache recalculateCache ) {
        String message = "";
        Document offer = null;
        if ( ! document.getValue( "Offer" ).isNull() ) {
            try {
                final DocumentLink link = document.documentLinkValue( "Offer" );
                link.setAccessControl( false );
                offer = application.getDocument( link );
            } catch ( final DatastoreException ex ) {
                application.log( ex );
            } catch ( final AccessException ex ) {
                application.log( ex );
            }
        }
        final ValueList invoiceLines = document.collectionValue( "InvoiceLines" );
        // Only an empty invoice is filled; an invoice that already has lines is left unchanged and
        // "" is returned.
        if ( invoiceLines.size() == 0 ) {
            // get all invoice lines which billedHours of costs for the Job
            final ValueList allBilledInvoiceLines = new ValueListImpl( application );
            final Hashtable<DocumentLink, Value> billedHoursForJob = new Hashtable<DocumentLink, Value>();
            final Hashtable<DocumentLink, Value> billedAmountsForCost = new Hashtable<DocumentLink, Value>();
            final Hashtable<DocumentLink, Value> offerAmountsForCost = new Hashtable<DocumentLink, Value>();
            final Query query = new Query();
            query.setDocumentType( "InvoiceHeader" );
            query.setAccessControl( false );
            // All billed invoices of the same project are collected, access control off, so totals
            // include invoices the user cannot see.
            query.addQueryExpression( new QueryExpression( "Project", (byte) 0, document.getValue( "Project" ) ) );
            query.addQueryExpression( new QueryExpression( "InvoiceStatus", (byte) 0, new Value( InvoiceStatus.BILLED.toString() ) ) );
            final CollectionDocument result = application.performQuery( query );
            for ( int invoiceIndex = 0; invoiceIndex < result.getDocumentCount(); invoiceIndex++ ) {
                final Document currentInvoice = result.getDocument( invoiceIndex );
                // One non-expense invoice aborts the whole run before any line is created.
                if ( !currentInvoice.stringValue( "BillingPeriod" ).equals( "Expense" ) ) {
                    // we only can create a final account based on an other invoice list if other invoice list is also on expense bases!
                    message = "Final Account based on offer can only be created if previous invoices were based on expenses";
                    return message;
                } else {
                    final ValueList lines = currentInvoice.collectionValue( "InvoiceLines" );
                    allBilledInvoiceLines.add( lines, false );
                }
            }
            // combine all invoice lines to hours of every used hour job or amounts of cost
            for ( int lineIndex = 0; lineIndex < allBilledInvoiceLines.size(); lineIndex++ ) {
                final DocumentLink link = allBilledInvoiceLines.get( lineIndex ).documentLinkValue();
                Document lineDoc = null;
                try {
                    lineDoc = application.getDocument( link );
                } catch ( final DatastoreException ex ) {
                    application.log( ex );
                } catch ( final AccessException ex ) {
                    application.log( ex );
                }
                // If loading failed, lineDoc is still null here and the next call throws.
                final DocumentLink sourceLink = lineDoc.documentLinkValue( "Source" );
                if ( !lineDoc.getValue( "Source" ).isNull() && sourceLink.getType().equals( "Job" ) ) {
                    sourceLink.setAccessControl( false );
                    if ( !billedHoursForJob.containsKey( sourceLink ) ) {
                        // First hit stores the line's own Value; later hits replace it with a new
                        // summed Value, e.g. 3 h then 2 h gives 5 h.
                        billedHoursForJob.put( sourceLink, lineDoc.getValue( "Hours" ) );
                    } else {
                        final Value v = billedHoursForJob.get( sourceLink );
                        double sum = v.doubleValue();
                        sum = sum + lineDoc.doubleValue( "Hours" );
                        billedHoursForJob.put( sourceLink, new Value( sum ) );
                    }
                } else if ( !lineDoc.getValue( "Cost" ).isNull() ) {
                    final DocumentLink costLink = lineDoc.documentLinkValue( "Cost" );
                    costLink.setAccessControl( false );
                    if ( costLink != null ) {
                        if ( !billedAmountsForCost.containsKey( costLink ) ) {
                            billedAmountsForCost.put( costLink, lineDoc.getValue( "AmountExternal" ) );
                        } else {
                            final Value v = billedAmountsForCost.get( costLink );
                            double sum = v.doubleValue();
                            sum = sum + lineDoc.doubleValue( "AmountExternal" );
                            billedAmountsForCost.put( costLink, new Value( sum ) );
                        }
                    }
                }
            }
            // create new invoice lines on offer basis, do the substraction of each job hours or costs
            // in invoice lines
            final ValueList offerLines = offer.collectionValue( "OfferLines" );
            // Job lines become invoice lines right away; cost lines are only summed per cost here
            // and written later.
            for ( int i = 0; i < offerLines.size(); i++ ) {
                final Document newInvoiceLine = application.createDocument( "InvoiceLine" );
                final Value oldLineKey = new Value( offerLines.get( i ).documentLinkValue() );
                final DocumentLink link = oldLineKey.documentLinkValue();
                Document oldLineDoc = null;
                try {
                    oldLineDoc = application.getDocument( link );
                } catch ( final DatastoreException ex ) {
                    application.log( ex );
                } catch ( final AccessException ex ) {
                    application.log( ex );
                }
                if ( oldLineDoc != null ) {
                    DocumentLink sourceLink = null;
                    if ( ! oldLineDoc.getValue( "Source" ).isNull() ) {
                        sourceLink = oldLineDoc.documentLinkValue( "Source" );
                    }
                    if ( sourceLink != null && sourceLink.getType().equals( "Job" ) ) {
                        newInvoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                        // write some start values in new invoice line
                        newInvoiceLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description" ) ) );
                        newInvoiceLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost" ) ) );
                        newInvoiceLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note" ) ) );
                        final double offerHours = oldLineDoc.doubleValue( "Hours" );
                        double invoicedHours = 0;
                        Document job = null;
                        sourceLink.setAccessControl( false );
                        // Map keys are DocumentLinks, so the lookup depends on link equality with
                        // the links from billed lines; access control is cleared on both sides
                        // before use.
                        if ( billedHoursForJob.containsKey( sourceLink ) ) {
                            invoicedHours = billedHoursForJob.get( sourceLink ).doubleValue();
                        }
                        try {
                            job = application.getDocument( sourceLink );
                        } catch ( final DatastoreException ex ) {
                            application.log( ex );
                        } catch ( final AccessException ex ) {
                            application.log( ex );
                        }
                        // Clamped at zero: offered 10 h with 12 h billed gives 0 h, never a
                        // negative line.
                        double diff = offerHours - invoicedHours;
                        if ( diff < 0 ) {
                            diff = 0;
                        }
                        newInvoiceLine.setValue( "Hours", new Value( diff ) );
                        if ( job != null ) {
                            try {
                                final DateTime date = document.dateValue( "InvoiceDate" );
                                // Prices are taken at the invoice date; internal cost is the
                                // hourly salary, external the job's external price, both times the
                                // remaining hours.
                                final Value hourlyPriceInternal = JobPricing.getHourlySalary( application, job, date, recalculateCache, true );
                                final double hourlyPriceExternal =
                                        ExternalJobPricing.getExternalPrice( job, projectile.getSettings(), date, recalculateCache, false );
                                
                                final double internalCost = diff * hourlyPriceInternal.doubleValue();
                                final double externalCost = diff * hourlyPriceExternal;
                                // Without a loaded job the line keeps its hours but gets no
                                // amounts.
                                newInvoiceLine.getValue( "AmountInternal" ).setValue( internalCost );
                                newInvoiceLine.getValue( "AmountExternalOriginal" ).setValue( externalCost );
                                newInvoiceLine.getValue( "AmountExternal" ).setValue( externalCost );
                            } catch ( final DatastoreException ex ) {
                                application.log( ex );
                            }
                        }
                        if ( ( !oldLineDoc.getValue( "Source" ).isNull() ) ) {
                            // Source is always a Job here.
                            newInvoiceLine.setValue( "Source", new Value( oldLineDoc.getValue( "Source" ) ) );
                        }
                        try {
                            newInvoiceLine.save( true );
                        } catch ( final DataNotFoundException ex ) {
                        } catch ( final DatastoreException ex ) {
                            application.log( ex );
                        } catch ( final ApplicationException ex ) {
                            application.log( ex );
                        }
                    } else if ( !oldLineDoc.getValue( "Cost" ).isNull() ) {
                        final DocumentLink costLink = oldLineDoc.documentLinkValue( "Cost" );
                        costLink.setAccessControl( false );
                        if ( costLink != null ) {
                            if ( !offerAmountsForCost.containsKey( costLink ) ) {
                                offerAmountsForCost.put( costLink, oldLineDoc.getValue( "AmountExternal" ) );
                            } else {
                                final Value v = offerAmountsForCost.get( costLink );
                                double sum = v.doubleValue();
                                sum = sum + oldLineDoc.doubleValue( "AmountExternal" );
                                offerAmountsForCost.put( costLink, new Value( sum ) );
                            }
                        }
                    }
                }
            }
            
            {
                
                // first add all costs which are subcosts to other offered costs to the
                // offer-amount of the topcost and delete subcosts from hashtabel
                final Enumeration costKeys = offerAmountsForCost.keys();
                while ( costKeys.hasMoreElements() ) {
                    final DocumentLink costLink = (DocumentLink) costKeys.nextElement();
                    double costAmount = 0;
                    if ( offerAmountsForCost.containsKey( costLink ) ) {
                        costAmount = offerAmountsForCost.get( costLink ).doubleValue();
                    }
                    costLink.setAccessControl( false );
                    Document cost = null;
                    try {
                        cost = application.getDocument( costLink );
                    } catch ( final DataNotFoundException ex ) {
                        // it is not an error if cost was deleted
                    } catch ( final AccessException ex ) {
                        // it is not an error if cost cannot be accessed
                    }
                    if ( cost != null ) {
                        final Cost costUtil = new Cost( cost );
                        // get all recursive the subcosts
                        final ValueList subCosts = costUtil.getSubcosts( false, true );
                        for ( int costIndex = 0; costIndex < subCosts.size(); costIndex++ ) {
                            final DocumentLink subCostLink = subCosts.get( costIndex ).documentLinkValue();
                            if ( offerAmountsForCost.containsKey( subCostLink ) ) {
                                costAmount = costAmount + offerAmountsForCost.get( subCostLink ).doubleValue();
                                offerAmountsForCost.remove( subCostLink );
                            }
                        }
                    }
                    // Writes the summed amount back, e.g. parent 100 plus subcosts 20 and 30 gives
                    // 150.
                    offerAmountsForCost.put( costLink, new Value( costAmount ) );
                }
                // put all costs which are subcosts to other billed costs to the billed-amount of the
                // topcost
                
                // then calculate restAmount of each cost and create
                // a cost amount line on final account
                final Enumeration costKeys2 = offerAmountsForCost.keys();
                while ( costKeys2.hasMoreElements() ) {
                    final DocumentLink costLink = (DocumentLink) costKeys2.nextElement();
                    double billedAmounts = 0;
                    if ( billedAmountsForCost.containsKey( costLink ) ) {
                        billedAmounts = billedAmountsForCost.get( costLink ).doubleValue();
                    }
                    costLink.setAccessControl( false );
                    Document cost = null;
                    try {
                        cost = application.getDocument( costLink );
                    } catch ( final DataNotFoundException ex ) {
                        // it is not an error if cost was deleted
                    } catch ( final AccessException ex ) {
                        // it is not an error if cost cannot be accessed
                    }
                    if ( cost != null ) {
                        final Cost costUtil = new Cost( cost );
                        // get all recursive the subcosts
                        final ValueList subCosts = costUtil.getSubcosts( false, true );
                        for ( int costIndex = 0; costIndex < subCosts.size(); costIndex++ ) {
                            final DocumentLink subCostLink = subCosts.get( costIndex ).documentLinkValue();
                            if ( billedAmountsForCost.containsKey( subCostLink ) ) {
                                billedAmounts = billedAmounts + billedAmountsForCost.get( subCostLink ).doubleValue();
                            }
                        }
                    }
                    double offerAmounts = 0;
                    if ( offerAmountsForCost.containsKey( costLink ) ) {
                        offerAmounts = offerAmountsForCost.get( costLink ).doubleValue();
                    }
                    // Rest amount is offered minus billed, never below zero: 150 offered, 170
                    // billed gives 0.
                    double diff = offerAmounts - billedAmounts;
                    if ( diff < 0 ) {
                        diff = 0;
                    }
                    final Document newInvoiceLine = application.createDocument( "InvoiceLine" );
                    newInvoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                    newInvoiceLine.setValue( "Description", new Value( "Restbetrag f\u00fcr " + application.getCaption( costLink ) ) );
                    newInvoiceLine.setValue( "Cost", new Value( costLink ) );
                    // Cost lines use 1 hour so the line amount equals the rest amount.
                    newInvoiceLine.setValue( "Hours", new Value( 1 ) );
                    newInvoiceLine.setValue( "AmountExternalOriginal", new Value( diff ) );
                    newInvoiceLine.setValue( "AmountExternal", new Value( diff ) );
                    
                    try {
                        newInvoiceLine.save( true );
                    } catch ( final DataNotFoundException ex ) {
                    } catch ( final DatastoreException ex ) {
                        application.log( ex );
                    } catch ( final ApplicationException ex ) {
                        application.log( ex );
                    }
                }
                
            }
        }
        return message;
    }
    
    /**
     * load all invoice addresses of customer into a collection named after the customer.
     * 
     * @param view
     *            the view showing the invoice
     */
    public static void loadInvoiceAdresses( final View view ) {
        final Application application = view.getApplication();
        final Document document = view.getDocument();
        if ( ! document.hasValue( "InvoiceAddress" ) )
            return;
        Document project = null;
        Document customer = null;
        try {
            // Without a project link no customer is looked up, even if the invoice has its own
            // Customer.
            if ( !document.getValue( "Project" ).isNull() ) {
                // use the invoice's customer if set, else the project's customer
                project = document.followLink( "Project", false );
                if ( project != null && ! project.getValue( "Customer" ).isNull() ) {
                    final DocumentLink customerLink = project.documentLinkValue( "Customer" );
                    if ( customerLink != null ) {
                        customer = application.load( customerLink );
                    }
                }
                // Runs after the project's customer so the invoice's own Customer overrides it.
                if ( document.hasValue( "Customer" ) && ! document.getValue( "Customer" ).isNull() ) {
                    final DocumentLink customerLink = document.documentLinkValue( "Customer" );
                    if ( customerLink != null ) {
                        customer = application.load( customerLink );
                    }
                }
                
            }
        } catch ( final DataNotFoundException ex ) {
            // That can happen, we do not forbid null values here
        } catch ( final AccessException ex ) {
            // That can happen, we do not forbid null values here
        }
        if ( view.isFieldVisible( "InvoiceAddress" ) ) {
            if ( customer == null ) {
                final CollectionManager collectionManager = application.getCollectionManager();
                final ValueList coll = collectionManager.getCollection( "Empty" );
                // The shared "Empty" collection is cleared so the field offers no choices.
                coll.clear();
                ( (FieldComponent) view.get( "InvoiceAddress" ) ).setQuery( null );
                ( (FieldComponent) view.get( "InvoiceAddress" ) ).setCollection( "Empty" );
                document.setValue( "InvoiceAddress", new Value( (byte) 8 ) );
            } else {
                // The collection name depends on the customer's string form, so each customer gets
                // its own collection.
                final String collectionName = "InvoiceAddresss_Of_" + customer;
                ( (FieldComponent) view.get( "InvoiceAddress" ) ).setQuery( null );
                ( (FieldComponent) view.get( "InvoiceAddress" ) ).setCollection( collectionName );
                final ValueList invoiceAddresses = new ValueListImpl( customer.getValue( "Addresses" )
                        .collectionValue() );
                // Remove InvoiceAddresss which are not of AddressType == "Invoice" or AddressType ==
                // "Delivery"
                for ( int addressIndex = 0; addressIndex < invoiceAddresses.size(); addressIndex++ ) {
                    Document addressDoc = null;
                    try {
                        addressDoc = application.load( invoiceAddresses.get( addressIndex ).documentLinkValue() );
                    } catch ( final DataNotFoundException ex ) {
                        // an address that cannot be found is removed below
                    }
                    if ( addressDoc == null
                            || ( addressDoc.getValue( "AddressType" ).isNull() || !(
                                    addressDoc.stringValue( "AddressType" ).equals( "Fakturaanschrift" ) || addressDoc.stringValue( "AddressType" ).equals( "Lieferanschrift" ) ) ) ) {
                        // Step back one index after removing so the shifted next entry is not
                        // skipped.
                        invoiceAddresses.remove( addressIndex );
                        addressIndex--;
                    }
                }
                final ValueList invoiceAddresssSorted = new ValueList();
                final TreeMap<String, Value> map = new TreeMap<String, Value>();
                for ( int k = 0; k < invoiceAddresses.size(); k++ ) {
                    final Value v = invoiceAddresses.get( k );
                    // add k to key to ensure that key is always different
                    final String key = application.getCaption( v.documentLinkValue() ) + k;
                    map.put( key, v );
                }
                // now add invoice addresss to collection
                for ( final Value v : map.values() ) {
                    invoiceAddresssSorted.add( v );
                }
                application.getCollectionManager().setCollection( collectionName, invoiceAddresssSorted );
                // The check uses the filtered list, so a value that was removed by type is cleared
                // as well.
                if ( !invoiceAddresses.contains( document.getValue( "InvoiceAddress" ) ) ) {
                    document.setValue( "InvoiceAddress", new Value( (byte) 8 ) );
                }
            }
        }
        view.redisplay();
    }
    
}
