package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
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
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.view.FieldComponent;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

public class InvoiceHeader extends DirectProjectDependant implements Header {
	
	public static final String CLOSING = "Closing";
	public static final String EXPENSE = "Expense";
	public static final String FIXED = "Fixed";
	public static final String FINAL = "Final";
	public static final String FINAL_ACCOUNT_OFFER = "Final Account based on Offer";
	public static final String FIXED_PRICE_OFFER = "Fixed Price based on Offer";
	public static final String FIXED_PRICE_CONFIRMATIONHEADER = "Fixed Price based on Confirmationheader";
	public static final String PARTIAL = "Partial";
	public static final String SERVICE = "Service";
	public static final String AMOUNT_INVOICE = "AmountInvoice";
	public static final String DOWN_PAYMENT = "DownPayment";
	public static final String PRELIMINARY = "PreliminaryInvoice";
	public static final String PRELIMINARY_MOVE = "PreliminaryMove";
	public static final String MAINTENANCE = "Maintenance";
	
	/**
	 * Job filter values are strings, while the time filter values below are bytes. Keep each type
	 * when comparing.
	 */
	public static final String ALL_JOBS = "0";
	public static final String JOBS_BILL_TIME = "1";
	public static final String JOBS_TRACK_TIME = "2";
	
	public static final byte ALL_TIME = 0;
	public static final byte TRACKED_TIME = 1;
	public static final byte BOOKED_TIME = 2;
	
	public InvoiceHeader( Document bobData ) {
		super( bobData );
	}
	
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
	
	/**
	 * Returns null when the Project field is empty or the project cannot be loaded. Load failures
	 * are only logged. Access control is switched off on the link before loading.
	 */
	public Document getProjectDocument() {
		Value projectValue = bobData.getValue( "Project" );
		if ( projectValue == null || projectValue.isNull() ) return null;
		DocumentLink projectLink = projectValue.documentLinkValue();
		Document projectDocument = null;
		
		Application app = bobData.getApplication();
		try {
			projectLink.setAccessControl( false );
			projectDocument = app.getDocument( projectLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return projectDocument;		
	}
	
	
	/**
	 * Unlike the project lookup, this load keeps access control on, so a user without rights gets
	 * null after the failure is logged.
	 */
	public Document getValueAddedTax() {
		Value vatValue = bobData.getValue( "ValueAddedTax" );
		if ( vatValue == null || vatValue.isNull() ) return null;
		DocumentLink vatLink = vatValue.documentLinkValue();
		Document vatDocument = null;
		
		Application app = bobData.getApplication();
		try {
			vatDocument = app.getDocument( vatLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return vatDocument;
	}
	
	public Document getEmployee() {
		Value employeeValue = bobData.getValue( "Employee" );
		if ( employeeValue == null || employeeValue.isNull() ) return null;
		DocumentLink employeeLink = employeeValue.documentLinkValue();
		Document employeeDocument = null;
		
		Application app = bobData.getApplication();
		try {
			employeeDocument = app.getDocument( employeeLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return employeeDocument;
	}

	/* (non-Javadoc)
	 * @see de.norvovex.project.Header#getLines()
	 */
	@Override
	public CollectionDocument getLines() {
		Application app = bobData.getApplication();
		CollectionDocument collDoc = new CollectionDocument( app );
		
		ValueList allLines = bobData.collectionValue( "InvoiceLines" );
		for ( int i = 0; i < allLines.size(); i++ ) {
			DocumentLink invoiceLineLink = allLines.get( i ).documentLinkValue();
			invoiceLineLink.setAccessControl( false );
			
			Document temp = null;
			try {
				temp = app.getDocument( invoiceLineLink );
			} catch ( AccessException ex ) {
				
			} catch ( DataNotFoundException ex ) {
				
			}
			if ( temp != null ) collDoc.addDocument( temp );
		}
		
		return collDoc;
	}
	
	/**
	 * Builds a Cost from the internal amounts of all readable lines plus the invoice's external
	 * net and gross amounts, less included credit notes. Unreadable lines are logged and add
	 * nothing to the internal sum.
	 */
	public de.norvovex.projectile.Cost getCosts() {
		de.norvovex.projectile.Cost cost = null;
		double internal = 0d;
		double nettoExternal = 0d;
		double bruttoExternal = 0d;
		
		Application app = bobData.getApplication();
		Projectile projectile = ( Projectile )app.getComponentOfType( Projectile.class );
		Value zero = new Value( 0d );
		
		ValueList allLines = getLines().getCollection();
		for ( int i = 0; i < allLines.size(); i++ ) {
			DocumentLink invoiceLineLink = allLines.get( i ).documentLinkValue();
			Document invoiceLine = null;
			try {
				invoiceLine = app.getDocument( invoiceLineLink );
				internal += invoiceLine.doubleValue( "AmountInternal" );
			} catch ( AccessException ex ) {
				app.log( ex );
			} catch ( DataNotFoundException ex ) {
				app.log( ex );
			}
		}
		nettoExternal = bobData.doubleValue( "InvoiceAmount" );
		bruttoExternal = bobData.doubleValue( "InvoiceTotal" );
		
		if ( bobData.hasValue( "CreditNotes" ) ) {
			ValueList creditNotes = bobData.collectionValue( "CreditNotes" );
			double creditBruttoSum = 0d;
			double creditNettoSum = 0d;
			for ( int i = 0; i < creditNotes.size(); i++ ) {

				DocumentLink creditNoteLink = creditNotes.get( i ).documentLinkValue();
				creditNoteLink.setAccessControl( false );
				Document creditNoteDoc = null;
				try {
					creditNoteDoc = app.getDocument( creditNoteLink );
				} catch ( DataNotFoundException e ) {
					app.log(e);
				} catch ( AccessException e ) {
					app.log(e);
				}
				
				// Only credit notes that are loaded, marked INCLUDED and carry an Amount reduce
				// the totals. Any other status, or a missing amount, leaves the invoice figures
				// unchanged.
				if ( creditNoteDoc != null && !creditNoteDoc.getValue( "CreditNoteStatus" ).isNull() && creditNoteDoc.stringValue( "CreditNoteStatus" ).equals( CreditNoteStatus.INCLUDED.toString() ) && ! creditNoteDoc.getValue( "Amount" ).isNull() ) {
	                
					double creditBrutto = creditNoteDoc.doubleValue( "Amount");
	                // The rate comes from this invoice's own ValueAddedTax link, so every credit
	                // note is netted at the invoice's rate, not its own.
	                double vatAmount = InvoiceHeader.getVatAmount( bobData );
	                // Converts the gross credit amount to net using the VAT percentage, e.g. 119
	                // gross at 19 gives 100 * 119 / 119 = 100 net. With no readable VAT document
	                // the rate is 0 and net equals gross.
	                double creditNetto = ( 100 * creditBrutto ) / ( 100.0 + vatAmount );
	                
					creditBruttoSum = creditBruttoSum + creditBrutto;
					creditNettoSum = creditNettoSum + creditNetto;

				}
			}
			
			// Credits are subtracted after the invoice's own net and gross amounts are read, so
			// the Cost holds the amounts remaining after credits.
			nettoExternal = nettoExternal - creditNettoSum;
			bruttoExternal = bruttoExternal - creditBruttoSum;
		}
		
		// Only internal, gross external and net external are filled. The other three slots are
		// always zero.
		cost = new de.norvovex.projectile.Cost( zero, new Value( internal ), zero, new Value( bruttoExternal ), zero, new Value( nettoExternal ), projectile );
		return cost;
	}
	
	/**
	 * Follows Invoice to Project to Customer with access control off at both steps. Returns null
	 * if either link is empty or a load fails.
	 */
	public Document getCustomer() {
		Document customer = null;
		Application app = bobData.getApplication();
		if ( !bobData.getValue( "Project" ).isNull() ) {
			try {
				DocumentLink projectLink = bobData.documentLinkValue( "Project" );
				projectLink.setAccessControl( false );
				Document project = app.getDocument( projectLink );
				if ( !project.getValue( "Customer" ).isNull() ) {
					DocumentLink customerLink = project.documentLinkValue( "Customer" );
					customerLink.setAccessControl( false );
					customer = app.getDocument( customerLink );
				}
			} catch ( AccessException ex ) {
				app.log( ex );
			} catch ( DataNotFoundException ex ) {
				app.log( ex );
			}
		}
		return customer;
	}
	
	/**
	 * reads the VAT amount from the TaxAmount field of the ValueAddedTax
	 * document linked in the invoice and returns it as double
	 * @param invoiceHeader 
	 */
	public static double getVatAmount( Document invoiceHeader ) {
		
		double vatAmount = 0d;
		Application app = invoiceHeader.getApplication();
        DocumentLink vatLink = invoiceHeader.documentLinkValue( "ValueAddedTax" );
        vatLink.setAccessControl( false );
        Document vat = null;
        
        try {
			vat = app.getDocument( vatLink );
		} catch ( DatastoreException ex ) {
			app.log( ex );
		} catch ( AccessException ex ) {
			app.log( ex );
		}
		
        if ( vat != null ) {
            Value taxAmount = vat.getValue( "TaxAmount" );
    		
            vatAmount = taxAmount.doubleValue();
        }
        vatLink.setAccessControl( true );
		
		return vatAmount;
	}
	
	/**
	 * Organizes the InvoiceLines in the given invoiceHeader and returns for each
	 * project or contract the description and the sum. In addition the InvoiceLines
	 * are stored per group, which is keyed by the document carrying the InvoiceLine
	 * ( a Project, another source or the InvoiceLine itself if it has no source )
	 * @param invoiceHeader
	 */
	public static TreeMap[] groupPositionByProjects( Document invoiceHeader, Application app ) {
		TreeMap<String, Object> projectNames = new TreeMap<String, Object>();
		TreeMap<String, Object> projectPrices = new TreeMap<String, Object>();
		TreeMap<String, TreeMap<String, Document>> projectPositions = new TreeMap<String, TreeMap<String, Document>>();
		TreeMap[] result = new TreeMap[3];
		
		ValueList invoiceLines = invoiceHeader.collectionValue( "InvoiceLines" );
		
		for ( int lineIndex = 0; lineIndex < invoiceLines.size(); lineIndex++ ) {
			Value lineKey = new Value( invoiceLines.get( lineIndex ).documentLinkValue() );
			DocumentLink link = lineKey.documentLinkValue();
			link.setAccessControl( false );
			Document lineDoc = null;
			
			try {
				lineDoc = app.getDocument( link );
			} catch ( DatastoreException ex ) {
				app.log( ex );
			} catch ( AccessException ex ) {
				app.log( ex );
			}
			
			if ( lineDoc != null ) {
				// load the source of the InvoiceLine, if any
				Document sourceDoc = null;
				if ( lineDoc.hasValue( "Source" ) && !lineDoc.getValue( "Source" ).isNull() ) {
					DocumentLink sourceLink = lineDoc.documentLinkValue( "Source" );
					try {
						sourceDoc = app.getDocument( sourceLink );
					} catch ( AccessException ex ) {
						app.log( ex );
						continue;
					} catch ( DataNotFoundException ex ) {
						app.log( ex );
						continue;
					}
				}
				
				// The position key is the line's Description when present, else its display name.
				// Two lines in one group with the same key keep only the later line in map [2],
				// although both prices are still added to map [1].
				String positionKey = lineDoc.getDisplayName( false );
				if ( lineDoc.hasValue("Description") && !lineDoc.getValue( "Description" ).isNull() ) {
					positionKey = lineDoc.stringValue( "Description" );
				}
				
				// source found
				if ( sourceDoc != null ) {
					
					// source belongs to a project
					if ( sourceDoc.hasValue("Project") && !sourceDoc.getType().equals( "Contract" ) ) {
						Document projectDoc = null;
						
						if ( sourceDoc.getType().equals( "Project" ) ) {
							// InvoiceLine is based on project
							projectDoc = sourceDoc;
						} else if ( sourceDoc.hasValue( "Project" ) && !sourceDoc.getValue( "Project" ).isNull() ) {
							DocumentLink projectLink = sourceDoc.documentLinkValue( "Project" );
							projectLink.setAccessControl( false );
							try {
							projectDoc = app.getDocument( projectLink );
							} catch ( AccessException ex ) {
								app.log( ex );
								continue;
							} catch ( DataNotFoundException ex ) {
								app.log( ex );
								continue;
							}
						}
						
						// A source with an empty Project link leaves projectDoc null, and such a
						// line is not added to any group.
						if ( projectDoc != null ) {
							
							// project or invoiceLine has values
							String description = "";
							Value price = new Value( 0d );
							if ( projectDoc.hasValue( "Description" ) && !projectDoc.getValue( "Description" ).isNull() ) {
								description = projectDoc.stringValue( "Description" );
							}
							if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
								price = lineDoc.getValue( "AmountExternal" );
							}
							
							// The key begins with the project's Project value, so the TreeMap
							// sorts groups by that value. The link string keeps two projects with
							// the same value apart.
							String key = projectDoc.stringValue( "Project" ) + " " + new Value( new DocumentLink( projectDoc ) ).stringValue();  
							
							if ( !projectNames.containsKey( key ) ) {
								projectNames.put( key, description );
								projectPrices.put( key, price );
								TreeMap<String, Document> positions = new TreeMap<String, Document>();
								positions.put( positionKey, lineDoc );
								projectPositions.put( key, positions );
							} else {
								// Repeated keys accumulate: two lines of 100 and 50 in one group
								// yield a stored Value of 150.
								Value priceValue = ( Value )projectPrices.get( key );
								double sum = priceValue.doubleValue();
								projectPrices.remove( key );
								sum = sum + price.doubleValue();
								projectPrices.put( key, new Value( sum ) );
								
								TreeMap<String, Document> positions = projectPositions.get( key );
								positions.put( positionKey, lineDoc );
								projectPositions.put( key, positions );
							}
						}
					}
					
					// source is a contract or has no project
					else {
						String description = "";
						Value price = new Value( 0d );
						// For contracts the line's own text is more specific than the contract's,
						// so the description comes from the line.
						if ( sourceDoc.getType().equals( "ContractPosition" ) || 
								sourceDoc.getType().equals( "Contract" ) ) {
							// Contract or ContractPosition is found -> the description is read from the InvoiceLine
							if ( lineDoc.hasValue( "Description" ) && !lineDoc.getValue( "Description" ).isNull() ) {
								description = lineDoc.stringValue( "Description" );
							}
						} else {
							// other source -> read the description from there
							if ( sourceDoc.hasValue( "Description" ) && !sourceDoc.getValue( "Description" ).isNull() ) {
								description = sourceDoc.stringValue( "Description" );
							}
						}
						
						if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
							price = lineDoc.getValue( "AmountExternal" );
						}
						
						// Keyed by the source's link, so all lines sharing a contract or other
						// source form one group.
						String key = new Value( new DocumentLink( sourceDoc ) ).stringValue();
						
						if ( !projectNames.containsKey( key ) ) {
							projectNames.put( key, description );
							projectPrices.put( key, price );
							TreeMap<String, Document> positions = new TreeMap<String, Document>();
							positions.put( positionKey, lineDoc );
							projectPositions.put( key, positions );
						} else {
							Value priceValue = ( Value )projectPrices.get( key );
							double sum = priceValue.doubleValue();
							projectPrices.remove( key );
							sum = sum + price.doubleValue();
							projectPrices.put( key, new Value( sum ) );
							
							TreeMap<String, Document> positions = projectPositions.get( key );
							positions.put( positionKey, lineDoc );
							projectPositions.put( key, positions );
						}
					}
					
					
				}
				
				// no source found
				else {
										
					String description = "";
					Value price = new Value( 0d );
					
					if ( lineDoc.hasValue( "Description" ) && !lineDoc.getValue( "Description" ).isNull() ) {
						description = lineDoc.stringValue( "Description" );
					}
					
					if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
						price = lineDoc.getValue( "AmountExternal" );
					}
					
					// Keyed by the line's own link, so each line without a source forms its own
					// group.
					String key = new Value( new DocumentLink( lineDoc ) ).stringValue();
					
					if ( !projectNames.containsKey( key ) ) {
						projectNames.put( key, description );
						projectPrices.put( key, price );
						TreeMap<String, Document> positions = new TreeMap<String, Document>();
						positions.put( positionKey, lineDoc );
						projectPositions.put( key, positions );
					} else {
						Value priceValue = ( Value )projectPrices.get( key );
						double sum = priceValue.doubleValue();
						projectPrices.remove( key );
						sum = sum + price.doubleValue();
						projectPrices.put( key, new Value( sum ) );
						
						TreeMap<String, Document> positions = projectPositions.get( key );
						positions.put( positionKey, lineDoc );
						projectPositions.put( key, positions );
					}					
				}
				
			}
		}
		
		result[0] = projectNames;
		result[1] = projectPrices;
		result[2] = projectPositions;
		
		return result;
	}

	/**
	 * Formates Date to a whole date ( 5. Mai 2005 ) or 
	 * only the Month and Year ( Mai 2005 )
	 */
	public static String formatDate( DateTime date, boolean complete ) {
        String formatedDate = "";
        
        // Works on a copy of the given date.
        DateTime rawDate = new DateTime( date );
        // fields: 5 = day of month, 1 = year, 2 = month (0-based)
        String tag = new Value( rawDate.get( 5 )).toString();
        String jahr = new Value( rawDate.get( 1 )).toString();
        String monat = "";
        int monatInt = rawDate.get( 2 );
        
        if ( monatInt == 0 ) { monat = "Januar"; }
        else if ( monatInt == 1 ) { monat = "Februar"; }
        else if ( monatInt == 2 ) { monat = "März"; }
        else if ( monatInt == 3 ) { monat = "April"; }
        else if ( monatInt == 4 ) { monat = "Mai"; }
        else if ( monatInt == 5 ) { monat = "Juni"; }
        else if ( monatInt == 6 ) { monat = "Juli"; }
        else if ( monatInt == 7 ) { monat = "August"; }
        else if ( monatInt == 8 ) { monat = "September"; }
        else if ( monatInt == 9 ) { monat = "Oktober"; }
        else if ( monatInt == 10 ) { monat = "November"; }
        else if ( monatInt == 11 ) { monat = "Dezember"; }
        
        if ( complete ) {
        formatedDate = tag + ". " + monat + " " + jahr;
        } else {
            formatedDate = monat + " " + jahr;
        }
		return formatedDate;
	}

    /**
     * Creates a trade discount or rebate position from the TradeDiscount percent field, without
     * negative amounts.
     */
    public static void createTradeDiscountPosition(
            Document document,
            boolean isRebate ) {
        createTradeDiscountPosition(document, isRebate , false, "TradeDiscount");
    }

    public static void createTradeDiscountPosition(
            Document document,
            boolean isRebate,
            boolean allowNegativeAmounts,
            String percentField) {
        createTradeDiscountPosition(document, isRebate , allowNegativeAmounts, percentField, false);
    }

    /**
     * Adds the additional-cost position only when the document has an AdditionalCostPercent field;
     * otherwise it does nothing.
     */
    public static void createAdditionalCostPosition(
            Document document ) {
        if (document.hasValue("AdditionalCostPercent")) {
            createTradeDiscountPosition(document, false, false, "AdditionalCostPercent", true);
        }
    }

	
	
	/**
	 * Displays a dialog and creates a trade discount position
	 */
	private static void createTradeDiscountPosition
	(
		Document document,
		boolean isRebate,
		boolean allowNegativeAmounts,
		String percentField,
		boolean additionalCost
	) {
		
		if ( document == null )
			return;
		
		// Standardvarianten
		String netAmountField;
		String positionType;
		String documentReference;
		
		// Entscheiden, welche hier zutreffen
		netAmountField = "InvoiceAmount";
		positionType = "InvoiceLine";
		documentReference = "Invoice";
		
		// These type mappings must stay in step with the ones in the dialog listener below. The
		// listener works them out again from the document it reloads.
		if ( document.getType().equals( "OfferHeader" ) ) {
			netAmountField = "Amount";
			positionType = "OfferLine";
			documentReference = "Offer";
		} else if ( document.getType().equals( "DeliveryNote" ) ) {
			netAmountField = "DeliveryNoteAmount";
			positionType = "DeliveryNoteLine";
			documentReference = "DeliveryNote";
		} else if ( document.getType().equals( "ForeignInvoice" ) ) {
			netAmountField = "InvoiceAmount";
			positionType = "ForeignInvoiceLine";
			documentReference = "Invoice";
		} else if ( document.getType().equals( "OrderHeader" ) ) {
			netAmountField = "OrderAmount";
			positionType = "OrderLine";
			documentReference = "Order";
		} else if ( document.getType().equals( "ConfirmationHeader" ) ) {
			netAmountField = "Amount";
			positionType = "ConfirmationLine";
			documentReference = "Confirmation";
		}
		
		Application application = document.getApplication();
		
		// Priozeile um Defaultwerte zu übernehmen
		DocumentTemplate template = application.getTemplate( positionType );
		
		// Stand bisher ermitteln
		double netAmount = document.doubleValue( netAmountField );
		
		// For HOAI, it is only possible to give negative surcharges
		if ( !additionalCost && application.hasModule( HOAIModule.MODULE_NAME ) ) {
			isRebate = false;
			allowNegativeAmounts = true;
		}
		
		// Evtl. bereits eingetragene Skonti ignorieren?
		boolean considerExistingRebate = true;
		
		// Bei Abschlagsrechnungen den Projektfortschritt ausrechnen
		if ( document.getType().equals( "InvoiceHeader" ) ) {
			// With RebateOnJobsManOnly set, the base is only the lines without a source plus the
			// lines sourced from a Job. An existing discount position is then not subtracted, and
			// the amount field is disabled in the dialog. If reading the lines fails, the base
			// stays 0 and the error is logged.
			Value rebateOnJobsManOnly = document.getProperty( "RebateOnJobsManOnly" );
			if ( rebateOnJobsManOnly != null && !rebateOnJobsManOnly.isNull() && rebateOnJobsManOnly.booleanValue() ) {
				try {
					netAmount = 0;
					considerExistingRebate = false;
                    InvoiceHeader invUtil = new InvoiceHeader( document );
					CollectionDocument lines = invUtil.getLines();
					for ( int l=0; l<lines.getDocumentCount(); l++ ) {
						Document line = lines.getDocument( l );
						if ( line.getValue( "Source" ).isNull() )
							netAmount += line.doubleValue( "AmountExternal" );
						else {
							DocumentLink source = line.documentLinkValue( "Source" );
							if ( source.getType().equals( "Job" ) )
								netAmount += line.doubleValue( "AmountExternal" );
						}
					}
				} catch ( Exception ex ) {
					application.log( ex );
				}
			}
		}
		
		// Stand bisher ermitteln
		double discountPercent = 0;
		String projectOffset = "Project.";
		// A percent field prefixed with "Project." is read from the linked project instead of this
		// document. "Project.Discount", for example, reads "Discount" from the project. If there
		// is no project or no such field, the percentage stays 0.
		if ( percentField.startsWith( projectOffset ) ) {
			try {
				if ( document.hasValue( "Project" ) && !document.getValue( "Project" ).isNull() ) {
					Document project = document.followLink( "Project", false );
					if ( project != null ) {
						String projectField = percentField.substring( projectOffset.length() );
						if ( project.hasValue( projectField ) )
							discountPercent = project.doubleValue( projectField );
					}
				}
			} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( AccessException ex ) {
				application.log( ex );
			}
		} else {
			discountPercent = document.doubleValue( percentField );
		}
		
		// Daten für den Dialog
		Document data = new Document( application );
		
		// A plain link to the document is created here without access control.
		DocumentLink invoiceLink = document.createDocumentLink();
		invoiceLink.setAccessControl( false );
		
		// Auftraggeber herausbekommen
		Document customer = null;
		if ( document.hasValue( "Project" ) ) {
            InvoiceHeader invUtil = new InvoiceHeader( document );
			customer = invUtil.getCustomer();
		}
		
		// Falls evtl. bereits eine Position vorhanden ist, deren Betrag herausrechnen
		if ( customer != null && considerExistingRebate ) {
			
			Query query = new Query();
			query.setDocumentType( positionType );
			query.setAccessControl( false );
			query.add( Query.exp( documentReference, "=", new Value( document.createDocumentLink() ) ) );
			query.add( Query.exp( "Source", "=", new Value( customer.createDocumentLink() ) ) );
			// In manchen Positionstypen wird zwischen Zu und Abschlägen unterschieden
			if ( template.hasValue( "AdditionalCostPos" ) ) {
				if ( additionalCost ) {
					query.add( Query.exp( "AdditionalCostPos", "=", new Value( true ) ) );
				}
				else {
					query.add( Query.exp( "AdditionalCostPos", "=", new Value( false ) ) );
				}
			}
			CollectionDocument result = application.performQuery( query );
			if ( result.getDocumentCount() > 0 ) {
				Document positionDoc = result.getDocument( 0 );
				// Betrag der vorhandenen Position herausrechnen
				netAmount -= positionDoc.doubleValue( "AmountExternal" );
			}
			
		}
		
		// Worked example: with 3% on a net of 1,000.00 the dialog opens with a discount amount of
		// 30.00. When an existing position was found above, its amount was taken out of the net
		// first, so the percentage is not applied to itself again.
		double discountAmount = ( discountPercent * netAmount ) / 100;
		
		// Dialogdaten füllen
		try {
			
			// Wichtig für die Währungsumrechnung
			Value propertySource = document.getProperty( "CurrencySource" );
			if ( !J.isNull( propertySource ) )
				data.setProperty( "CurrencySource", new Value( "Document." + propertySource.stringValue() ) );
			
			// The hidden copies of the percent and amount start out equal to the visible fields.
			// The OK handler relies on this to detect which of the two the user edited.
			data.addValue( "TradeDiscountPercent", new Value( discountPercent ), false );
			data.setProperty( "TradeDiscountPercent", "Precision", new Value( 2 ) );
			data.setProperty( "TradeDiscountPercent", "Unit", new Value( "%" ) );
			
			data.addValue( "TradeDiscountPercentHidden", new Value( discountPercent ), false );
			data.setProperty( "TradeDiscountPercentHidden", "Visible", new Value( 0 ) );
			
			data.addValue( "TradeDiscountAmount", new Value( discountAmount ), false );
			data.setProperty( "TradeDiscountAmount", "SubType", new Value( "MONEY" ) );
			
			if ( !considerExistingRebate )
				data.setProperty( "TradeDiscountAmount", "Enabled", new Value( "0" ) );
			
			data.addValue( "TradeDiscountAmountHidden", new Value( discountAmount ), false );
			data.setProperty( "TradeDiscountAmountHidden", "Visible", new Value( false ) );
		
			data.addValue( "Document", new Value( new DocumentLink( document ) ), false );
			data.setProperty( "Document", "Visible", new Value( false ) );
			
			// The customer starts out as an empty value of type 8 and is filled only when a
			// customer was found. The OK handler checks it for null before searching for an
			// existing position.
			data.addValue( "Customer", new Value( (byte) 8 ), false );
			data.setProperty( "Customer", "Visible", new Value( false ) );
			
			if ( customer != null )
				data.setValue( "Customer", customer.createDocumentLink() );
			
			data.addValue( "IsRebate", new Value( isRebate ), false );
			data.setProperty( "IsRebate", "Visible", new Value( false ) );
			
			data.addValue( "IsAdditionalCost", new Value( additionalCost ), false );
			data.setProperty( "IsAdditionalCost", "Visible", new Value( false ) );
			
			data.addValue( "AllowNegative", new Value( allowNegativeAmounts ), false );
			data.setProperty( "AllowNegative", "Visible", new Value( false ) );
			
			data.addValue( "PercentageField", new Value( percentField ), false );
			data.setProperty( "PercentageField", "Visible", new Value( false ) );
			
			data.addValue( "Description", new Value( (byte) 0 ) );
			
			if ( additionalCost ) {
				data.setValue( "Description", application.getCaption( "Document", "AdditionalCosts" ) );
				data.setProperty( "TradeDiscountPercent", "Caption", new Value( "AdditionalCostPercent" ) );
				data.setProperty( "TradeDiscountAmount", "Caption", new Value( "AdditionalCostAmount" ) );
			}
			
		} catch ( DuplicateValueException ex ) {
		}
		
		// Dialog aufbauen
		String topic = "";
		String type = " " + application.getCaption( "Document", document.getType() );
		if ( isRebate ) {
			if ( percentField.equals( "TradeDiscount" ) ) {
				topic = application.getCaption( "Application", "Grant trade discount on" ) + type;
			} else if ( percentField.equals( "SumProjectSurcharges" ) ) {
				topic = application.getCaption( "Application", "Discount on" ) + type;
			}
		} else if ( additionalCost ) {
			topic = application.getCaption( "Application", "Add additional to" ) + type;
		} else {
			topic = application.getCaption( "Application", "Add surcharge to" ) + type;
		}
		String text = application.getCaption( "Application", "Please enter precentage or absolute amount of rebate." );
		
		SimpleInputDialog dialog = new SimpleInputDialog( "<STRONG>" + topic + "</STRONG><BR>" + text, data, new ExtendedActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) throws Exception {
				View view = (View) e.getSource();
				Document data = view.getDocument();
				Application application = data.getApplication();
				boolean isRebate = data.booleanValue( "IsRebate" );
				boolean allowNegativeAmounts = data.booleanValue( "AllowNegative" );
				boolean isAdditionalCost = data.booleanValue( "IsAdditionalCost" );
				Document localDocument = application.getDocument( data.documentLinkValue( "Document" ) );
                Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
				// Mit OK bestätigt?
				if ( e.getActionCommand().equals( "OK" ) ) {
					// Standardvarianten
					String percentField;
					String netAmountField;
					String grosAmountField;
					String documentReference;
					String positionType;
					String positionsField;
					// Entscheiden, welche hier zutreffen
					percentField = data.stringValue( "PercentageField" );
					netAmountField = "InvoiceAmount";
					grosAmountField = "InvoiceTotal";
					documentReference = "Invoice";
					positionType = "InvoiceLine";
					positionsField = "InvoiceLines";
					if ( localDocument.getType().equals( "OfferHeader" ) ) {
						netAmountField = "Amount";
						grosAmountField = "OfferTotal";
						documentReference = "Offer";
						positionType = "OfferLine";
						positionsField = "OfferLines";
					} else if ( localDocument.getType().equals( "DeliveryNote" ) ) {
						netAmountField = "DeliveryNoteAmount";
						grosAmountField = "DeliveryNoteTotal";
						documentReference = "DeliveryNote";
						positionType = "DeliveryNoteLine";
						positionsField = "DeliveryNoteLines";
					} else if ( localDocument.getType().equals( "ForeignInvoice" ) ) {
						positionType = "ForeignInvoiceLine";
						positionsField = "ForeignInvoiceLines";
					} else if ( localDocument.getType().equals( "OrderHeader" ) ) {
						netAmountField = "OrderAmount";
						grosAmountField = "OrderTotal";
						documentReference = "Order";
						positionType = "OrderLine";
						positionsField = "OrderLines";
					} else if ( localDocument.getType().equals( "ConfirmationHeader" ) ) {
						netAmountField = "Amount";
						grosAmountField = "ConfirmationTotal";
						documentReference = "Confirmation";
						positionType = "ConfirmationLine";
						positionsField = "ConfirmationLines";
					}
					// Hier steht der Auftraggeber
					DocumentLink customerLink = null;
					if ( !data.getValue( "Customer" ).isNull() )
						customerLink = data.documentLinkValue( "Customer" );
					// Evtl. bereits eingetragene Skonti ignorieren?
					boolean considerExistingRebate = true;
					// Stand bisher ermitteln
					double netAmount = localDocument.doubleValue( netAmountField );
					// Bei Abschlagsrechnungen den Projektfortschritt ausrechnen
					if ( localDocument.getType().equals( "InvoiceHeader" ) ) {
						Value rebateOnJobsManOnly = localDocument.getProperty( "RebateOnJobsManOnly" );
						if ( rebateOnJobsManOnly != null && !rebateOnJobsManOnly.isNull() && rebateOnJobsManOnly.booleanValue() ) {
							considerExistingRebate = false;
							try {
								netAmount = 0;
                                InvoiceHeader invUtil = new InvoiceHeader( localDocument );
								CollectionDocument lines = invUtil.getLines();
								for ( int l=0; l<lines.getDocumentCount(); l++ ) {
									Document line = lines.getDocument( l );
									if ( line.getValue( "Source" ).isNull() )
										netAmount += line.doubleValue( "AmountExternal" );
									else {
										DocumentLink source = line.documentLinkValue( "Source" );
										if ( source.getType().equals( "Job" ) )
											netAmount += line.doubleValue( "AmountExternal" );
									}
								}
							} catch ( Exception ex ) {
								application.log( ex );
							}
						}
					}
					// Inhalt des Dialogs holen
					double percentBefore = data.doubleValue( "TradeDiscountPercentHidden" );
					double amountBefore = data.doubleValue( "TradeDiscountAmountHidden" );
					double percentAfter = data.doubleValue( "TradeDiscountPercent" );
					double amountAfter = data.doubleValue( "TradeDiscountAmount" );
					double percentResult = percentAfter;
					double amountResult = amountAfter;
					boolean createNewPosition = true;
					Document positionDoc = application.createDocument( positionType );
					// Bei Abrechnungsnrechnungen ist das Feld Rabatteposition vorhanden, dies hier setzen
					if ( !isAdditionalCost && positionDoc.hasValue( "RabatePos" ) ) {
						positionDoc.setValue( "RabatePos", true );
					}
					if ( isAdditionalCost && positionDoc.hasValue( "AdditionalCostPos" ) ) {
						positionDoc.setValue( "AdditionalCostPos", true );
					}
					
					// The existing position is looked up by its customer link. A ForeignInvoice is
					// matched by its RebatePosition flag instead, so it is searched even when no
					// customer is known. When a match is found it is updated in place and no new
					// position is created.
					if ( customerLink != null || localDocument.getType().equals( "ForeignInvoice" ) ) {
						Query query = new Query();
						query.setDocumentType( positionType );
						query.setAccessControl( false );
						query.add( Query.exp( documentReference, "=", new Value( localDocument.createDocumentLink() ) ) );
						if ( localDocument.getType().equals( "ForeignInvoice" ) )
							query.add( Query.exp( "RebatePosition", "=", new Value( true ) ) );
						else
							query.add( Query.exp( "Source", "=", new Value( customerLink ) ) );
						// In manchen Positionstypen wird zwischen Zu und Abschlägen unterschieden
						if ( positionDoc.hasValue( "AdditionalCostPos" ) ) {
							if ( isAdditionalCost )
								query.add( Query.exp( "AdditionalCostPos", "=", new Value( true ) ) );
							else
								query.add( Query.exp( "AdditionalCostPos", "=", new Value( false ) ) );
						}
						CollectionDocument result = application.performQuery( query );
						if ( result.getDocumentCount() > 0 ) {
							positionDoc = result.getDocument( 0 );
							// Wichtig für ForeignInvoice, dort muss dann hier anders gerechnet werden
							if ( localDocument.getType().equals( "ForeignInvoice" ) )
								netAmount -= positionDoc.doubleValue( "AmountInternal" );
							else if ( considerExistingRebate )
								netAmount -= positionDoc.doubleValue( "AmountExternal" );
							createNewPosition = false;
						}
					}
					// Werte eintragen
					if ( percentBefore != percentAfter ) {
						// Prozentwert wurde geändert -> Rabattsumme korrigieren
						if ( percentAfter <= 0 && !allowNegativeAmounts ) {
							view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Application", "Please enter a percentage amount > 0" ), null ) );
							return;
						}
						// The percentage was edited, so the amount is recomputed from the net.
						// With 5% on a net of 2,000.00 the result is 100.00. The sign is not
						// changed here; the amount is stored as a negative value further down when
						// this is a rebate.
						amountResult = ( percentAfter * netAmount ) / 100;
					} else if (amountBefore != amountAfter) {
						// Absolutwert wurde geändert -> Prozentsatz korrigieren
						if ( amountAfter <= 0 && !allowNegativeAmounts ) {
							view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Application", "Please enter a amount > 0" ), null ) );
							return;
						}
						// The amount was edited, so the percentage is derived from it: 150.00 on a
						// net of 3,000.00 gives 5%. A net of zero or less would make this division
						// meaningless, so the percentage is then set to 0.
						if ( netAmount > 0 )
							percentResult = ( 100 * amountAfter ) / netAmount;
						else
							percentResult = 0;
					} else { // Kein Wert wurde geändert...
						if ( percentAfter <= 0 && !allowNegativeAmounts ) {
							view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Application", "Please enter a percentage amount > 0" ), null ) );
							return;
						} else if ( percentAfter < 0 && amountAfter <= 0 && !allowNegativeAmounts ) {
							view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Application", "Please enter a amount > 0" ), null ) );
							return;
						}
					}
					// Beschreibungstext
					String description = data.stringValue( "Description" );
					  
					// Wenn negative Beträge erlaubt sind, entscheidet das Vorzeichen, ob es ein Rabatt ist
					if ( allowNegativeAmounts ) {
						if ( amountResult < 0 )
							isRebate = true;
						else
							isRebate = false;
					}
					
					// An empty description is replaced by generated text showing the percentage
					// with 2 decimals, for example "5.00 % trade discount".
					if ( description == null || description.isEmpty() ) {
                        if ( isRebate )
	                        description = new LocalizedString( "Application", "$0 % trade discount", StringUtils.printPrecision( percentResult, 2 ) ).toString( application );
						else
	                        description = new LocalizedString( "Application", "$0 % surcharge", StringUtils.printPrecision( percentResult, 2 ) ).toString( application );
					}
					// Position ausfüllen
					positionDoc.setValue( documentReference, localDocument.createDocumentLink() );
					positionDoc.setValue( "Description", description );
					if ( positionDoc.hasValue( "ValueAddedTax" ) ) {
	                    ConfigDocument config = projectile.getConfig();
	                    if ( config != null ) {
	                        String country = config.getCountry();
	                        if ( country != null ) {
	                            Document tax = projectile.getTax( country, application.now(), 0.0 );
	                            if ( tax != null )
	                                positionDoc.setValue( "ValueAddedTax", tax.createDocumentLink() );
	                        }
	                    }
					}
					// A rebate is always stored as a negative amount, whatever sign the user
					// entered. The internal, original and external amounts are kept equal.
					if ( isRebate ) {
						if ( amountResult < 0 ) {
							positionDoc.setValue( "AmountInternal", amountResult );
							positionDoc.setValue( "AmountExternalOriginal", amountResult );
                            positionDoc.setValue( "AmountExternal", amountResult );
						} else {
							positionDoc.setValue( "AmountInternal", 0 - amountResult );
							positionDoc.setValue( "AmountExternalOriginal", 0 - amountResult );
							positionDoc.setValue( "AmountExternal", 0 - amountResult );
						}
					} else {
						  positionDoc.setValue( "AmountInternal", amountResult );
						  positionDoc.setValue( "AmountExternalOriginal", amountResult );
	                      positionDoc.setValue( "AmountExternal", amountResult );
					}

					DocumentLink tradeDiscountCost = projectile.getDefault().getCostForTradeDiscountPosition();
					if ( tradeDiscountCost != null )
						positionDoc.setValue( "Cost", tradeDiscountCost );
					else
						positionDoc.setValue( "Cost", CostManager.getInstance().getProjectCost( application ) );

					// Bei Abschlagsrechnungen dieses Feld setzen
					if ( positionDoc.hasValue( "Source" ) )
						positionDoc.setValue( "Source", data.getValue( "Customer" ) );
					if ( positionDoc.hasValue( "RebatePosition" ) ) {
						positionDoc.setValue( "RebatePosition", true );
					}
					positionDoc.save( true );
					
					// Datastore actions are switched off while the header's amounts and lines are
					// rewritten, and switched back on right after the save below. An exception in
					// between would leave them switched off.
					application.getDatastore( "Default" ).activateActions( false );

					// Wenn negative Beträge erlaubt sind muss immer der prozentuale Betrag gesetzt werden
					if ( isRebate || allowNegativeAmounts || isAdditionalCost ) {
						localDocument.setValue( percentField, percentResult );
					}
					
					// Umsatzsteuersatz finden
					DocumentLink vatLink = null;
					if ( localDocument.hasValue( "ValueAddedTax" ) ) {
						vatLink = localDocument.documentLinkValue( "ValueAddedTax" );
						vatLink.setAccessControl( false );
					}
					Document vat = null;
					try {
						vat = application.getDocument( vatLink );
					} catch ( DatastoreException ex ) {
						application.log( ex );
					} catch ( AccessException ex ) {
						application.log( ex );
					}
					double taxAmountDouble = 0;
					if ( vat != null ) {
						Value taxAmount = vat.getValue( "TaxAmount" );
						taxAmountDouble = taxAmount.doubleValue();
					}
					
					// Alle Positionsbeträge addieren
					Value projectValue = new Value( (byte) 8 );
					ValueList lines = localDocument.collectionValue( positionsField );
					double positionAmountsSum = 0;
					for ( int i=0; i<lines.size(); i++ ) {
						
						Value lineKey = new Value( lines.get( i ).documentLinkValue() );

						// Projekt herausbekommen
						DocumentLink link = lineKey.documentLinkValue();
						Document lineDoc = null;
						try {
							lineDoc = application.getDocument( link );
							if( lineDoc.hasValue( "Project" ) )
								projectValue = lineDoc.getValue( "Project" );
						} catch ( DatastoreException ex ) {
							application.log( ex );
						} catch ( AccessException ex ) {
							application.log( ex );
						}
						
						if (lineDoc != null) {
							double amount = lineDoc.doubleValue( "AmountExternal" );
							Value amountRounded = new Value( amount );
							amountRounded.round( 2 );
							// Each line is rounded to 2 decimals before it is summed, so the net
							// matches the sum of the printed line amounts. The total is only
							// rounded to 6 decimals afterwards.
							positionAmountsSum += amountRounded.doubleValue();
						}
						
					}
					// The line collection does not yet contain a position that was just created,
					// so its amount is added here by hand. A rebate always reduces the sum
					// whichever sign was entered; a surcharge always increases it.
					if ( createNewPosition ) {
						if ( isRebate ) {
							if ( amountResult > 0 )
								positionAmountsSum -= amountResult;
							else
	              				positionAmountsSum += amountResult;
						} else
							positionAmountsSum += amountResult;
					}
					Value v = new Value( positionAmountsSum );
					v.round( 6 );
					localDocument.getValue( netAmountField ).setValue( v.doubleValue() );
					
					double nettoAmount = 0;
					nettoAmount = localDocument.getValue( netAmountField ).doubleValue();
					// The gross amount is the net plus the tax rate in percent. A net of 1,000.00
					// at 19 gives 1,190.00. When no tax document is found the rate is 0, so gross
					// equals net.
					double totalDouble = nettoAmount * ( 100 + taxAmountDouble ) / 100;
					v = new Value( totalDouble );
					v.round( 6 );
					localDocument.setValue( grosAmountField, v );
					
					// The position is added to the header's lines only if it is not there yet, so
					// an updated position is never listed twice.
					if ( !lines.contains( new Value( positionDoc.createDocumentLink() ) ) )
						lines.add( new Value( positionDoc.createDocumentLink() ) );
					
					localDocument.save( true );
					
					application.getDatastore( "Default" ).activateActions( true );
					
					if( positionDoc.hasValue( "Project" ) )
						positionDoc.setValue( "Project", projectValue );
					// The position's project is set from the last line that carried a Project
					// value. That is only known after the loop over the lines, which is why the
					// position is saved a second time here.
					positionDoc.save( true, false );
				} 
				// Dialog schließen
				application.close( view );
			}
		} );
		application.show( dialog );
	}
	
	
	/**
	 * Returns the trade discount position of the invoice, or null if none is found
	 */
	public static Document getTradeDiscountPosition( Document invoice ) {
		
		Document positionDoc = null;
		
		// Auftraggeber herausbekommen
		Document customer = null;
		if ( invoice.hasValue( "Project" ) ) {
            InvoiceHeader invUtil = new InvoiceHeader( invoice );
			customer = invUtil.getCustomer();
		}
		
		// Suche nach einer bereits vorhandenen Position
		if ( customer != null ) {
			Query query = new Query();
			query.setDocumentType( "InvoiceLine" );
			query.setAccessControl( false );
			query.add( Query.exp( "Invoice", "=", new Value( invoice.createDocumentLink() ) ) );
			query.add( Query.exp( "Source", "=", new Value( customer.createDocumentLink() ) ) );
			CollectionDocument result = invoice.getApplication().performQuery( query );
			if ( result.getDocumentCount() > 0 )
				positionDoc = result.getDocument( 0 );
		}
		
		return positionDoc;
		
	}

	/**
	 * Returns the Split Percent ratio of an originalInvoice as percent between
	 * zero and one.
	 * 
	 * @param invoice
	 *          invoice document
	 * @return a percent ratio between zero and one, 0.7 means 70%
	 */
	public static double getInvoiceSplitPercentage(Document invoice) {
		double partPercent = 0.0;
		// Percent is stored as 0 to 100, e.g. 70 becomes 0.7.
		partPercent = invoice.getValue("Percent").doubleValue() / 100.0;
		if (invoice.hasValue("Customer")) {
			Query query = new Query();
			query.setAccessControl(false);
			query.setDocumentType("InvoiceRecipient");
			query.addQueryExpression(new QueryExpression("Project", (byte) 0,
					invoice.getValue("Project")));
			query.addQueryExpression(new QueryExpression("Customer", (byte) 0,
					invoice.getValue("Customer")));
			CollectionDocument result = invoice.getApplication().performQuery(query);
			// When several recipients match, only the first is used. A recipient Percentage of
			// zero or below falls back to the invoice's own Percent.
			if (result.getDocumentCount() > 0) {
				Document recipient = result.getDocument(0);
				if (recipient.hasValue("Percentage")
						&& !recipient.getValue("Percentage").isNull()) {
					double recipientPercent = recipient.doubleValue("Percentage");
					if (recipientPercent > 0)
						partPercent = recipientPercent / 100.0;

				}
			}

		}

		return partPercent;
	}

	/**
	 * Returns the original invoice if the given one is part of a collective
	 * invoice.
	 * 
	 * @param application
	 *          the current application
	 * @param invoice
	 *          invoice document
	 * @return the original invoice document
	 */
	public static Document getOriginalInvoice(Application application,
			Document invoice) {
		Document oriInvoice = invoice;
		if (invoice.hasValue("CollectiveInvoice")
				&& !invoice.getValue("CollectiveInvoice").isNull()) {
			try {
				DocumentLink link = invoice.documentLinkValue("CollectiveInvoice");
				link.setAccessControl(false);
				Document collInvoice = (Document) application.getDocument(link);
				if (collInvoice != null) {
					// The first entry of the collective invoice's Invoices list is treated as the
					// original. The given invoice is returned unchanged when the link cannot be
					// resolved, and an AccessException is swallowed without logging.
					ValueList invoices = collInvoice.collectionValue("Invoices");
					DocumentLink invLink = invoices.get(0).documentLinkValue();
					invLink.setAccessControl(false);
					Document temp = application.getDocument(invLink);
					if (temp != null) {
						oriInvoice = temp;
					}
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ex) {
			}
		}
		return oriInvoice;
	}

	/**
	 * Returns the start date and end date (if exists) of the invoice. The latest
	 * date is the BillingLimitingDate or the DateEnd, which is larger.
	 * 
	 * @param invoiceHeader
	 *          an <code>InvoiceHeader</code> document
	 * @return dateTime[0] = start date, dateTime[1] = end date,
	 *         dateTime[2] = DateEnd of the invoice
	 */
	public static DateTime[] getInvoiceDateFrame(Document invoiceHeader) {
		DateTime intervalStart = null;
		DateTime intervalEnd = null;
		DateTime invoiceEnd = null, billingLimitingDate = null;
		if (invoiceHeader.hasValue("DateBegin")
				&& !invoiceHeader.getValue("DateBegin").isNull()) {
			intervalStart = invoiceHeader.dateValue("DateBegin");
		}

		if (invoiceHeader.hasValue("DateEnd")
				&& !invoiceHeader.getValue("DateEnd").isNull()) {
			intervalEnd = invoiceHeader.dateValue("DateEnd");
			invoiceEnd = invoiceHeader.dateValue("DateEnd");
		}
		if (invoiceHeader.hasValue("BillingLimitingDate")
				&& !invoiceHeader.getValue("BillingLimitingDate").isNull()) {
			billingLimitingDate = invoiceHeader.dateValue("BillingLimitingDate");

			// The later of DateEnd and BillingLimitingDate becomes the end of the frame. For
			// example, a DateEnd of 31 January and a limit of 15 February give 15 February.
			if (intervalEnd == null) {
				intervalEnd = billingLimitingDate;
			} else if (intervalEnd.compare(billingLimitingDate) < 0) {
				intervalEnd = billingLimitingDate;
			}
		}
		// The end is pushed to 23:59:59.999 so that anything dated on the last day still falls
		// inside the frame. When DateEnd is set, intervalEnd and invoiceEnd come from separate
		// dateValue calls, so this does not alter the third element.
		if (intervalEnd != null) {
			// set maximum end timestamp because there is no
			// simple way to say set to end of day
			intervalEnd.set(Calendar.HOUR_OF_DAY, 23);
			intervalEnd.set(Calendar.MINUTE, 59);
			intervalEnd.set(Calendar.SECOND, 59);
			intervalEnd.set(Calendar.MILLISECOND, 999);
		}

		return new DateTime[] { intervalStart, intervalEnd, invoiceEnd };
	}

    
    
    public static QueryExpression dateLimitExpressionInvoice( final DateTime begin, final DateTime end ) {
        if ( begin == null && end == null ) {
            return null;
        }
        // Builds (overlaps begin) OR (overlaps end) OR (lies inside the range), ORed with (no
        // period, InvoiceDate in range). Returns null when both bounds are null, so callers must
        // treat null as "no date limit".
        final QueryExpression[] qes = new QueryExpression[ 2 ];
        int index = 0;
        // One overlap group per given bound plus the "inside" group: 3 slots with both bounds, 2
        // with only one. The same count sizes qesSub3 and qesSub4, which hold the given bounds
        // plus the two date-field tests.
        int dateFields = 3;
        if ( begin == null || end == null ) {
            dateFields--;
        }
        // Array size must match exactly how many groups are filled below, or a null entry is left
        // in the OR compound.
        final QueryExpression[] qesCompound = new QueryExpression[ dateFields ];
        if ( begin != null ) {
            final QueryExpression[] qesSub1 = new QueryExpression[ 4 ];
            qesSub1[ 0 ] = Query.exp( "DateEnd", ">=", new Value( begin ) );
            qesSub1[ 1 ] = Query.exp( "DateBegin", "<=", new Value( begin ) );
            qesSub1[ 2 ] = Query.exp( "DateEnd", "!=", new Value( "" ) );
            qesSub1[ 3 ] = Query.exp( "DateBegin", "!=", new Value( "" ) );
            qesCompound[ index ] = new QueryExpression( true, qesSub1 );
            index++;
        }
        if ( end != null ) {
            final QueryExpression[] qesSub2 = new QueryExpression[ 4 ];
            qesSub2[ 0 ] = Query.exp( "DateEnd", ">=", new Value( end ) );
            qesSub2[ 1 ] = Query.exp( "DateBegin", "<=", new Value( end ) );
            qesSub2[ 2 ] = Query.exp( "DateEnd", "!=", new Value( "" ) );
            qesSub2[ 3 ] = Query.exp( "DateBegin", "!=", new Value( "" ) );
            qesCompound[ index ] = new QueryExpression( true, qesSub2 );
            index++;
        }
        // Example with both bounds: dateFields is 3, so 4 slots hold DateEnd<=end,
        // DateBegin>=begin and the two non-empty tests. With one bound: 3 slots.
        final QueryExpression[] qesSub3 = new QueryExpression[ dateFields + 1 ];
        int i = 0;
        if ( end != null ) {
            qesSub3[ i++ ] = Query.exp( "DateEnd", "<=", new Value( end ) );
        }
        if ( begin != null ) {
            qesSub3[ i++ ] = Query.exp( "DateBegin", ">=", new Value( begin ) );
        }
        // These two tests always fill the remaining slots, so i ends equal to the array length.
        qesSub3[ i++ ] = Query.exp( "DateEnd", "!=", new Value( "" ) );
        qesSub3[ i++ ] = Query.exp( "DateBegin", "!=", new Value( "" ) );
        qesCompound[ index ] = new QueryExpression( true, qesSub3 );
        // OR of the period groups: an invoice matches if its service period touches or lies within
        // the range.
        qes[ 0 ] = new QueryExpression( false, qesCompound );
        final QueryExpression[] qesSub4 = new QueryExpression[ dateFields + 1 ];
        i = 0;
        // Invoices without a service period fall back to InvoiceDate within the given bounds.
        qesSub4[ i++ ] = Query.exp( "DateEnd", "=", new Value( "" ) );
        qesSub4[ i++ ] = Query.exp( "DateBegin", "=", new Value( "" ) );
        if ( begin != null ) {
            qesSub4[ i++ ] = Query.exp( "InvoiceDate", ">=", new Value( begin ) );
        }
        if ( end != null ) {
            qesSub4[ i++ ] = Query.exp( "InvoiceDate", "<=", new Value( end ) );
        }
        qes[ 1 ] = new QueryExpression( true, qesSub4 );
        // Top level is OR of the period branch and the InvoiceDate branch.
        return new QueryExpression( false, qes );
    }

    
    
    
    /**
     * get Budget of any project, which have a Project or a Offer link available
     * 
     * @param document
     *            any document
     * @return the offer amount, else the project budget, else 0
     */
    public static double getProjectBudget( final Document document ) {
        final Application application = document.getApplication();
        double projectBudget = 0;
        // first try offer to get budget
        if ( J.notNull( document.getValue( "Offer" ) ) ) {
            Document offer = null;
            try {
                final DocumentLink offerLink = document.documentLinkValue( "Offer" );
                offerLink.setAccessControl( false );
                offer = application.getDocument( offerLink );
                projectBudget = offer.getValue( "Amount" ).doubleValue();
            } catch ( final DataNotFoundException ex ) {
                // that can happen, if offer was deleted
            } catch ( final AccessException ex ) {
                application.handleException( ex );
            }
        }
        // if budget of offer cannot be found, try project budget
        if ( projectBudget <= 0 && J.notNull( document.getValue( "Project" ) ) ) {
            Document project = null;
            double projectBudgetExtern = 0;
            try {
                final DocumentLink projectLink = document.documentLinkValue( "Project" );
                projectLink.setAccessControl( false );
                project = application.getDocument( projectLink );
                // Reloaded so the budget reflects the stored state rather than a cached copy.
                project.reload();
                projectBudget = project.getValue( "Budget" ).doubleValue();
                projectBudgetExtern = project.getValue( "ProjectBudget" ).doubleValue();
            } catch ( final DataNotFoundException ex ) {
                // that can happen, if project was deleted
            } catch ( final DatastoreException ex ) {
                application.handleException( ex );
            } catch ( final AccessException ex ) {
                application.handleException( ex );
            }
            if ( projectBudget <= 0 ) {
                projectBudget = projectBudgetExtern;
            }
        }
        return projectBudget;
    }

    
    
    
    /**
     * get amount of confirmation header order amount
     * 
     * @param document
     *            any document
     * @return the confirmation amount, or 0 if none is set
     */
    public static double getConfirmationAmount( final Document document ) {
        final Application application = document.getApplication();
        double amount = 0.0;
        if ( document.hasValue( "ConfirmationHeader" ) && J.notNull( document.getValue( "ConfirmationHeader" ) ) ) {
            try {
                final Document confirmationHeader = application.load( document.getValue( "ConfirmationHeader" ).documentLinkValue() );
                if ( confirmationHeader.hasValue( "Amount" ) && J.notNull( confirmationHeader.getValue( "Amount" ) ) ) {
                    amount = confirmationHeader.doubleValue( "Amount" );
                }
            } catch ( final DataNotFoundException e ) {
                application.log( e );
            }
        }
        return amount;
    }


	/**
	 * Returns the project budget minus the InvoiceAmount of every other billed invoice of the
	 * project. For example, a budget of 10000 with billed invoices of 3000 and 2500 gives 4500.
	 * The result can be negative.
	 */
	public static double calculateClosing(Document document) {
		double invoicesMaxAmount = getProjectBudget(document);
		double previousInvoicesSum = 0.0;
		// calc the closing
		double nettoAmount = 0.0;
		CollectionDocument previousInvoices = null;
		Query query = Query.create(false, "InvoiceHeader");
		query.add(Query.exp("Project", "=", document.getValue("Project")));
		query.add(Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
		// Excludes this invoice by its Invoice value, so its own amount is not subtracted from
		// itself.
		query.add(Query.exp("Invoice", "!=", document.getValue("Invoice")));
		previousInvoices = document.getApplication().performQuery(query);
		for (Document prevInvoice : previousInvoices) {
			previousInvoicesSum += prevInvoice.doubleValue("InvoiceAmount");
		}
		// the netto total price includes now all other invoices
		// its the invoice closing!
		nettoAmount = invoicesMaxAmount - previousInvoicesSum;

		return nettoAmount;
	}


	public static void createClosing(Document document) throws DatastoreException, ApplicationException {

		Application application = document.getApplication();
		Document fixedPricePosition = null;
		Query query = Query.create(false, "InvoiceLine");
		// An existing line on this invoice whose Source is the project is treated as the fixed
		// price position. Only the first such line is used.
		query.add(Query.exp("Invoice", "=", new Value(document)));
		query.add(Query.exp("Source", "=", document.getValue("Project")));
		// invoice has already a fixed price position?
		CollectionDocument result = application.performQuery(query);
		if (result.getDocumentCount() > 0) {
			fixedPricePosition = result.getDocument(0);
		}

		double nettoAmount = calculateClosing(document);

		// if there is no fixed price position yet, create one
		if (fixedPricePosition == null) {
			// get an fixed InvoiceLine
			Document invoiceLine = application.createDocument("InvoiceLine");

			invoiceLine.setValue("Invoice", new Value(new DocumentLink(document)));
			// A new closing line carries no internal amount. Its external amount, both as original
			// and as current, equals the closing.
			invoiceLine.setValue("AmountInternal", 0);
			invoiceLine.setValue("AmountExternalOriginal", nettoAmount);
			invoiceLine.setValue("AmountExternal", nettoAmount);
			invoiceLine.setValue("Description", document.getLocalizedValue("BillingPeriod"));
			invoiceLine.getValue("Cost").setValue(CostManager.getInstance().getProjectCost(application));
			if (document.hasValue("Project") && !document.getValue("Project").isNull()) {
				invoiceLine.getValue("Source").setValue(document.getValue("Project"));
			}
			invoiceLine.save(true);
		} else if (fixedPricePosition.hasValue("AmountExternal")
				&& !fixedPricePosition.getValue("AmountExternal").isNull()
				&& !fixedPricePosition.getValue("AmountExternal").compareTo((byte) 0, new Value(nettoAmount))) {
			fixedPricePosition.setValue("AmountExternalOriginal", nettoAmount);
			fixedPricePosition.setValue("AmountExternal", nettoAmount);
			fixedPricePosition.save(true);
		} // end if the existing fixed price position differs from the closing amount
	}

}
