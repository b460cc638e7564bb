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
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;
import de.norvovex.pmkernel.ConfirmationStatus;
import java.util.Vector;
import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.DocumentStatus;
import java.util.HashMap;
import java.util.Map;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.views.SelectAndIncludeUtil;
import com.infodesire.v20.figures.FigureAgeDefinition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.ServerCollectionManager;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.ReceiptOfGoodsStatus;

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
                // If loading failed, lineDoc is still null here and the line is skipped.
                if ( lineDoc == null ) {
                    continue;
                }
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
            final ValueList offerLines = offer != null ? offer.collectionValue( "OfferLines" ) : new ValueListImpl( application );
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
				
				// The position key is the line's Description when present, else its display name,
				// followed by the line's link, so two lines in one group with the same text both stay.
				String positionKey = lineDoc.getDisplayName( false );
				if ( lineDoc.hasValue("Description") && !lineDoc.getValue( "Description" ).isNull() ) {
					positionKey = lineDoc.stringValue( "Description" );
				}
				positionKey = positionKey + " " + new Value( new DocumentLink( lineDoc ) ).stringValue();
				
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
					// between still switches them back on.
					application.getDatastore( "Default" ).activateActions( false );
					Value projectValue = new Value( (byte) 8 );
					try {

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
					
					} finally {
					application.getDatastore( "Default" ).activateActions( true );
					}
					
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


	/**
	 * Splits an invoice or confirmation header among the project's invoice recipients. The header
	 * itself is kept for the first recipient with a customer, and one new header per further
	 * recipient is created and appended to splitDocuments. Returns an empty string on success,
	 * otherwise a message saying why nothing or only part was done.
	 */
	public static String splitInvoice( Document invoiceDocument, Application application,
        Vector<Document> splitDocuments) {

		String message = "";
		ComputationCache computationCache = ComputationCache.getInstance( application);
        View view = application.getViewManager().getViewForDocument(
            new DocumentLink( invoiceDocument));

        Projectile projectile = (Projectile)application.getComponentOfType(
            Projectile.class);

		String collectiveType = "CollectiveInvoice";
		
		if (invoiceDocument.getType().equals("ConfirmationHeader"))
		  collectiveType = "CollectiveConfirmation";
		
		boolean isInvoice = invoiceDocument.getType().equals("InvoiceHeader");
		boolean isConfirmation = invoiceDocument.getType().equals("ConfirmationHeader");
		
		if (!invoiceDocument.hasValue("Customer"))
			message="Version of projectile does not support this feature";
		else {
			if (!invoiceDocument.hasValue(collectiveType)) {
			message = "Version of projectile does not support this feature";
		  } else if (!invoiceDocument.getValue( collectiveType).isNull()) {
				message = "This action has already been performed on this invoice and may not be used twice";
				return message;
			}
			
			// Headers that include time tracked for a specific customer cannot be divided by
			// percentage.
			if (invoiceDocument.hasValue( "TimeBilledForCustomer") && 
				!invoiceDocument.getValue( "TimeBilledForCustomer").isNull()) {
				message = "Times tracked for particular customer have been included, invoice can not be split";
				return message;
			}
		
			// Invoices may only be split while their status still allows inclusion. A null status
			// counts as no invoice.
			if (isInvoice) {
			String invoiceStatus = InvoiceStatus.NO_INVOICE.toString();
			if (!invoiceDocument.getValue("InvoiceStatus").isNull()) {
			invoiceStatus = invoiceDocument.stringValue( "InvoiceStatus");
			}
			if (!InvoiceStatus.isIncludeable( invoiceStatus)) {
			message = "This action can only be performed on documents which have not been included or cancelled";
			return message;
		}
			}
			else {
			  if (isConfirmation) {
				String confStatus = ConfirmationStatus.NO_CONFIRMATION.toString();
				if (!invoiceDocument.getValue("ConfirmationStatus").isNull()) {
				confStatus =invoiceDocument.stringValue( "ConfirmationStatus");
				}
				
			// confStatus is a String, compared here with the enum constant's string form.
			if (!confStatus.equals( ConfirmationStatus.NO_CONFIRMATION.toString())) {
			  message = "This action can only be performed on documents which have not been included or cancelled";
			  return message;
			    }
			  }  
		   }
		  
		// Without a project the method returns an empty message and changes nothing.
		if (invoiceDocument.hasValue( "Project") && !invoiceDocument.getValue( "Project").isNull()) {
			Document project = null;
		
			try {
            DocumentLink proLink = invoiceDocument.documentLinkValue(
					"Project");
				// Access control is switched off so that the split works on every linked document,
				// whatever the current user may see.
				proLink.setAccessControl( false);
				project = application.getDocument( proLink);
			} catch (DatastoreException ex){
				application.log( ex);
			} catch (AccessException ex){
				application.log( ex);
			}
			
			if (project != null) {
			ValueList recipients = null;
			if (!project.hasValue( "InvoiceRecipients")) {
				message = "Version of projectile does not support this feature";
				return message;
			}
			if (project.hasValue( "InvoiceRecipients")){
				recipients = project.collectionValue( "InvoiceRecipients");

					Hashtable<DocumentLink, Value> customerPercentages = new Hashtable<DocumentLink, Value>();
					
					if (recipients.size() == 0) {
						message = "There are no invoice recipients associated with the project of this invoice among which the invoice can be split";
						return message;
					} else {
						// The open view of the header is closed before the header is modified. The
						// view is reopened from a fresh load at the end.
						if ( view != null) {
						  application.close( view);
						}
						
						CollectionDocument relevantRecipients = 
							new CollectionDocument( application);
						
						int recipientIndex = 0;
						for (recipientIndex = 0; recipientIndex < recipients.size(); recipientIndex++) {
							DocumentLink recipientLink = 
								recipients.get( recipientIndex).documentLinkValue();
							recipientLink.setAccessControl( false);
							Document recipientDoc = null;
							try {
							  if (recipientLink != null)
								recipientDoc = application.getDocument( recipientLink);
							  if (recipientDoc != null) {
								if (recipientDoc.hasValue( "Percentage") && !recipientDoc.getValue( "Percentage").isNull()) {
								 double perc = recipientDoc.doubleValue( "Percentage");
								 // Recipients with a zero or negative percentage get no share and
								 // are left out completely.
								 if (perc > 0) 
			    				   relevantRecipients.addDocument( recipientDoc);
							    }	  
							  } 
						   } catch (DatastoreException ex) {
								application.handleException( ex);
						   } catch (AccessException ex) {
								application.handleException( ex);
						   }
						}							
						
						int documentIndex = 0;
						
						Document recipientDoc = null;
						for (documentIndex = 0; documentIndex < relevantRecipients.getDocumentCount(); documentIndex++) {
						  recipientDoc = relevantRecipients.getDocument( documentIndex);
						  Value customerValue = null;
						  Value valueAddedTax = null;
						  Value dlvnumberValue = null;
						  
						  if (recipientDoc != null) {
							if  (recipientDoc.hasValue( "Customer") && !recipientDoc.getValue( "Customer").isNull()) {
							   customerValue = recipientDoc.getValue( "Customer");
							  
							  Value percentage = null;
							  
							  if (recipientDoc.hasValue( "Percentage") && !recipientDoc.getValue( "Percentage").isNull()) {
								percentage = recipientDoc.getValue( "Percentage");
									if (percentage != null)
								       customerPercentages.put(customerValue.documentLinkValue(), percentage);
							  }
							  
							  if (recipientDoc.hasValue( "ValueAddedTax") && !recipientDoc.getValue( "ValueAddedTax").isNull())
								 valueAddedTax = recipientDoc.getValue( "ValueAddedTax");
								if (recipientDoc.hasValue( "DLVNumber") && !recipientDoc.getValue( "DLVNumber").isNull())
								  dlvnumberValue = recipientDoc.getValue( "DLVNumber");
							}
						  }
						  if (customerValue != null) {
						   
							// The first relevant recipient takes over the original header. An
							// index counts as first even if that recipient has no customer, in
							// which case the header keeps its old customer.
							if (documentIndex < 1 ) {
								//Customer recipient gets into the original invoice header
								invoiceDocument.setValue( "Customer", customerValue);
							    if (invoiceDocument.hasValue( "ValueAddedTax") && valueAddedTax != null)
								  invoiceDocument.setValue( "ValueAddedTax", valueAddedTax);
								if (invoiceDocument.hasValue( "DLVNumber")) {
								  invoiceDocument.setValue( "DLVNumber", dlvnumberValue);
								}
								
								try {
								 invoiceDocument.save( true);
								} catch (DataNotFoundException ex) {
								} catch (DatastoreException ex) {
										application.log( ex);
								} catch (ApplicationException ex) {
										application.log( ex);
								}
									
							}
							else {
								
							//additional customers get new invoice documents
							try {
								Document nextDocument = null;
								
								if (isInvoice)
								  nextDocument = application.createDocument("InvoiceHeader");
								else 
								 if (isConfirmation)
								   nextDocument = application.createDocument("ConfirmationHeader");
										
								  // When descriptions are generated at billing time, the
								  // description is not copied and no invoice number is drawn.
								  Value generateDescriptionOnBilling = invoiceDocument.getProperty( "Description", "GenerateDescriptionOnBilling");
									if (generateDescriptionOnBilling == null || !generateDescriptionOnBilling.booleanValue())
										nextDocument.setValue( "Description", invoiceDocument.getValue( "Description"));
								// The new header copies the project, period and rate data of the
								// original header, so each part bills the same work.
								nextDocument.setValue( "Project", new Value( new DocumentLink( project)));
								nextDocument.setValue( "Customer", customerValue);
								if (isInvoice)
								 nextDocument.setValue( "InvoiceStatus", invoiceDocument.getValue( "InvoiceStatus"));
								else 
								  if (isConfirmation)
								    nextDocument.setValue( "ConfirmationStatus", invoiceDocument.getValue( "ConfirmationStatus"));
								
								 // The recipient's own VAT takes precedence. Otherwise the VAT of
								 // the original header is copied.
								 if (valueAddedTax == null)
								   nextDocument.setValue( "ValueAddedTax", invoiceDocument.getValue( "ValueAddedTax"));
								 else
									nextDocument.setValue( "ValueAddedTax", valueAddedTax); 
								if (isInvoice)
								  nextDocument.setValue( "InvoiceDate", invoiceDocument.getValue( "InvoiceDate"));
								else
								  if (isConfirmation)
								    nextDocument.setValue( "ConfirmationDate", invoiceDocument.getValue( "ConfirmationDate"));

								nextDocument.setValue( "DateBegin", invoiceDocument.getValue( "DateBegin"));
								nextDocument.setValue( "DateEnd", invoiceDocument.getValue( "DateEnd"));
								if (invoiceDocument.hasValue( "BillingPeriod"))
								   nextDocument.setValue( "BillingPeriod", invoiceDocument.getValue( "BillingPeriod"));
								   nextDocument.setValue( "Employee", invoiceDocument.getValue( "Employee"));
								   nextDocument.setValue( "Rate", invoiceDocument.getValue( "Rate"));
								   nextDocument.setValue( "Percent", invoiceDocument.getValue( "Percent"));
								   
								   if (nextDocument.hasValue( "DLVNumber"))
									 nextDocument.setValue( "DLVNumber", dlvnumberValue);
									
									if (nextDocument.hasValue( "Milestone")) 
									  nextDocument.setValue( "Milestone", invoiceDocument.getValue( "Milestone"));
								 
							     try {
									if (isInvoice)
										if (generateDescriptionOnBilling == null || !generateDescriptionOnBilling.booleanValue()) {
											nextDocument.autoNumber( "Invoice");
											if (nextDocument.getField( "Description").getProperty( "AutoNumber") != null)
												nextDocument.autoNumber( "Description");
									}
								 } catch (NumberExceededException ex) {
								        application.log( ex);
								} catch (AutoNumberException ex) {
										application.log( ex);
								}
							
								nextDocument.save( true);
								splitDocuments.addElement(nextDocument);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
							}
							
						   }
						  } 
					  } 
					
					  ValueList invoiceLines=invoiceDocument.collectionValue( "InvoiceLines");
					   int headerLineIndex = 0;
					  for (headerLineIndex = 0; headerLineIndex < invoiceLines.size(); headerLineIndex++) {
						  Value oldLineKey = new Value(invoiceLines.get( headerLineIndex).documentLinkValue());
						  DocumentLink link = oldLineKey.documentLinkValue();
						  link.setAccessControl(false);
						  
						  Document oldLineDoc = null;
						  
						  try {
							  oldLineDoc = application.getDocument(link);
						  } catch (DatastoreException ex) {
							  application.log( ex);
						  } catch (AccessException ex) {
							  application.log( ex);
					    }
						  
						  if (oldLineDoc != null) {
							 	 int newHeaderIndex = 0;
							 	 for (newHeaderIndex=0; newHeaderIndex < splitDocuments.size(); newHeaderIndex++) {
								 Document newDocument = splitDocuments.elementAt( newHeaderIndex);
								 Value percentageValue = null;
								 Value customerValue = newDocument.getValue( "Customer");
								 double percentage = 0;
								 // Only customers whose percentage was recorded get lines. If two
								 // recipients share a customer, the later percentage overwrites
								 // the earlier in the table, and both headers of that customer use
								 // it.
								 if (customerPercentages.containsKey( customerValue.documentLinkValue())) {
								   percentageValue = (Value)customerPercentages.get( customerValue.documentLinkValue());
								  if (percentageValue != null) {
									  percentage = percentageValue.doubleValue();
									
									  // Percentages are not checked to sum to 100. Shares of 30
									  // and 50 leave 20 percent of each line unbilled.
									  if (percentage >= 0) {
									    Document newDocumentLine = null;
									
									    if (isInvoice) 
									      newDocumentLine = application.createDocument( "InvoiceLine");
										  
									    else 
									      if (isConfirmation) 
									    newDocumentLine = application.createDocument( "ConfirmationLine");
							
										  if (isInvoice)
									        newDocumentLine.setValue( "Invoice", new Value( new DocumentLink( newDocument)));
										  else 
										    if (isConfirmation)
										  newDocumentLine.setValue( "Confirmation", new Value( new DocumentLink( newDocument)));	
										
										   newDocumentLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description")));
										   double originalExternal = 0;
										   double originalHours = 0;
										   double internal = 0;
										   double external = 0;
										   double hours = 0;
										   // The trade discount is copied unscaled, because it is
										   // a rate and not an amount.
										   double tradeDiscount = oldLineDoc.doubleValue( "TradeDiscount");
										   if (oldLineDoc.hasValue( "AmountExternal") && 
											   !oldLineDoc.getValue( "AmountExternal").isNull()) {
											  originalExternal = oldLineDoc.doubleValue( "AmountExternal");
											   external = originalExternal * (percentage / 100);
											   }
										   if (oldLineDoc.hasValue( "AmountInternal") 
											   && !oldLineDoc.getValue( "AmountInternal").isNull()) {
											   internal = oldLineDoc.doubleValue( "AmountInternal") * (percentage /100);
											   }
										   if (oldLineDoc.hasValue( "Hours") && !oldLineDoc.getValue( "Hours").isNull()) {
											 originalHours = oldLineDoc.doubleValue( "Hours");
											  hours = originalHours * (percentage/ 100);
										   }
								
										 newDocumentLine.setValue( "AmountExternalOriginal", external);
										 newDocumentLine.setValue( "AmountExternal", external);
										 newDocumentLine.setValue( "Hours", hours);			
										 newDocumentLine.setValue( "TradeDiscount", tradeDiscount);			
										 newDocumentLine.setValue( "AmountInternal", internal);
										 newDocumentLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost")));
										 newDocumentLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note")));
										 
										 if (newDocumentLine.hasValue( "CostCenter"))
										    newDocumentLine.setValue( "CostCenter", new Value( oldLineDoc.getValue( "CostCenter")));
										 
										 if (newDocumentLine.hasValue( "EarningsAccount"))
			                                newDocumentLine.setValue( "EarningsAccount", new Value( oldLineDoc.getValue( "EarningsAccount")));
										
										 // The source link is copied so the new line stays tied to
										 // the job or item it bills. Job lines get their original
										 // price recomputed below.
										 if (oldLineDoc.getValue( "Source").documentLinkValue() != null) {
											 newDocumentLine.setValue( "Source", new Value( oldLineDoc.getValue( "Source")));
										
										   DocumentLink sourceLink = oldLineDoc.documentLinkValue( "Source");
										   sourceLink.setAccessControl( false);
										   Document sourceDoc = null;
										   try{
										     sourceDoc = application.getDocument( sourceLink);
										   } catch ( AccessException ex) {
									       } catch ( DatastoreException ex) {
										       application.log( ex);
									       }
										
									       if (sourceDoc != null) {
										     if (sourceDoc.getType().equals( "Job")) {
										       try{
										         DateTime invoiceDate = invoiceDocument.dateValue( "InvoiceDate");
												 double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( sourceDoc, projectile.getSettings(), 
												 invoiceDate, computationCache, false);
												 if (hourlyPriceExternal > 0) {
													 // If the original amount matches hours times the
													 // current job price to within 0.02, the line was
													 // priced by the hour. The original price is then
													 // recomputed from the split hours rather than the
													 // split amount, e.g. 10 h at 80 with 800 gives 4 h
													 // times 80, which is 320.
													 double comparePrice = (originalHours * hourlyPriceExternal);
												    if (Math.abs(comparePrice - originalExternal) < 0.02){
												     double positionPrice = (hourlyPriceExternal * hours) ;
												     newDocumentLine.setValue( "AmountExternalOriginal", positionPrice);
												    }
												 }
										       } catch ( DatastoreException ex){
											       application.log( ex);
										       }
									       }
									     }
									   }							
			
										 try {
										   if (isInvoice) {
											 InvoiceLine.calculateTradeDiscount( newDocumentLine);
											 // The trade discount is recalculated for invoice lines
											 // only. Invoice and confirmation lines are both saved
											 // before being linked to the new
											 // header.
											 newDocumentLine.save( true);
											 newDocument.collectionValue( "InvoiceLines").add( new Value( new DocumentLink( newDocumentLine))); 
										   }
										   else {
											 if (isConfirmation) {
											   newDocumentLine.save( true);
											   newDocument.collectionValue( "ConfirmationLines").add( new Value( new DocumentLink( newDocumentLine))); 
											 }
											 }
										 } catch (DataNotFoundException ex) {
										 } catch (DatastoreException ex){
											 application.log( ex);
										 } catch (ApplicationException ex){
											 application.log( ex);
									     } 
									  }
								    } 
								  }
							    }	
						  } 
					  } 
		
					  int splitCount = 0;
					  for (splitCount = 0; splitCount < splitDocuments.size(); splitCount++) {
						  Document newDocument = splitDocuments.elementAt( splitCount);
				
							try {
							  // The new headers are saved again so that the line links added in
							  // the previous loop are persisted.
							  newDocument.save( true);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
							}
					  } 
				// Header lines updated
				  
				   for (headerLineIndex = 0; headerLineIndex < invoiceLines.size(); headerLineIndex++) {
						  Value oldLineKey = new Value(invoiceLines.get( headerLineIndex).documentLinkValue());
						  DocumentLink link = oldLineKey.documentLinkValue();
						  link.setAccessControl(false);
						  
						  Document oldLineDoc = null;
						  
						  try {
							  oldLineDoc = application.getDocument(link);
						  } catch (DatastoreException ex) {
							  application.log( ex);
						  } catch (AccessException ex) {
							  application.log( ex);
					    }
						  
						  if (oldLineDoc != null) {
							  		
							Value percentageValue = null;
							// The header's customer has already been replaced by the first
							// recipient's customer, so this looks up that recipient's percentage.
							Value customerValue = (invoiceDocument.hasValue( "Customer") ? invoiceDocument.getValue( "Customer") : null);
							double percentage = 0;
							if (customerValue != null) {
								if (customerPercentages.containsKey( customerValue.documentLinkValue())) {
								  percentageValue = (Value)customerPercentages.get( customerValue.documentLinkValue());
								  if (percentageValue != null) {
								
									percentage = percentageValue.doubleValue();
									
									if (percentage >= 0) {
								   double originalExternal = 0;
								   double originalHours = 0;
								   double internal = 0;
								   double external = 0;
								   double hours = 0;
								   
								   if (oldLineDoc.hasValue( "AmountExternal") && !oldLineDoc.getValue( "AmountExternal").isNull()){
								  
									 originalExternal = oldLineDoc.doubleValue( "AmountExternal");
									 external = originalExternal * (percentage / 100);
								   }
								   if (oldLineDoc.hasValue( "AmountInternal") && !oldLineDoc.getValue( "AmountInternal").isNull()) {
										internal = oldLineDoc.doubleValue( "AmountInternal") * (percentage / 100);
								   }
								   if (oldLineDoc.hasValue( "Hours") && !oldLineDoc.getValue( "Hours").isNull()) {
									 originalHours = oldLineDoc.doubleValue( "Hours");
									 hours = originalHours * (percentage / 100);
								   }
								  
								  // scaled amounts are written with datastore actions switched off
								  application.getDatastore("Default").activateActions( false);
								  // Each line ends up holding only the current header customer's
								  // share. This scaling runs after the new lines have been built
								  // from the same line, because those copies read the original
								  // amounts.
								  oldLineDoc.setValue( "AmountExternalOriginal", external);
								  oldLineDoc.setValue( "AmountExternal", external);
								  oldLineDoc.setValue( "Hours", hours); 	
								  oldLineDoc.setValue( "AmountInternal", internal);
								  application.getDatastore("Default").activateActions( true);
								  
									 if (!oldLineDoc.getValue("Source").isNull()) {
									   DocumentLink sourceLink = oldLineDoc.documentLinkValue( "Source");
									   sourceLink.setAccessControl( false);
									   Document sourceDoc = null;
									   try{
									     sourceDoc = application.getDocument( sourceLink);
									   } catch ( AccessException ex) {
								       } catch ( DatastoreException ex) {
									       application.log( ex);
								       }
								
								       if (sourceDoc != null) {
									     if (sourceDoc.getType().equals( "Job")) {
									       try{
									         DateTime invoiceDate = invoiceDocument.dateValue( "InvoiceDate");
											 double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( sourceDoc, projectile.getSettings(), 
											 invoiceDate, computationCache, false);
											 if (hourlyPriceExternal > 0) {
										       double comparePrice = (originalHours * hourlyPriceExternal);
										     if (Math.abs(comparePrice - originalExternal) < 0.02){
										      double positionPrice = (hourlyPriceExternal * hours) ;
										      oldLineDoc.setValue( "AmountExternalOriginal", positionPrice);
										     }
										   }
									       } catch ( DatastoreException ex){
										       application.log( ex);
									       }
								        }
									  }
								    }
								 
								   try {
									if (isInvoice) // trade discount set according to set percentage
									   InvoiceLine.calculateTradeDiscount( oldLineDoc);
									  oldLineDoc.save( true);
								  } catch (DataNotFoundException ex) {
								  } catch (DatastoreException ex) {
										application.log( ex);
									} catch (ApplicationException ex) {
										application.log( ex);
									}
							      }
								}
							  }
						   }
					    }
				   }
				   
					// One collective document ties the original header and all split headers
					// together. It also serves as the marker checked at the start.
					Document collectiveDocument=application.createDocument(collectiveType);
					Document user = projectile.getUser();
					if (user != null)
						collectiveDocument.setValue( "Employee", new DocumentLink( user));
							collectiveDocument.setValue( "Date", new Value( new DateTime()));
								try {
							  	  collectiveDocument.save( true);
								 } catch( DataNotFoundException ex ) {
								 } catch( DatastoreException ex ) {
						             application.log( ex );
								 } catch( ApplicationException ex ) {
							         application.log( ex );
						         }
								
					// The original header is linked and saved before the split headers are.
					invoiceDocument.setValue( collectiveType, new Value( new DocumentLink( collectiveDocument)));
					
					try {
						  invoiceDocument.save( true);
					 } catch( DataNotFoundException ex ) {
					 } catch( DatastoreException ex ) {
				         application.log( ex );
					 } catch( ApplicationException ex ) {
				         application.log( ex );
			         } 
					
					 for (splitCount = 0; splitCount < splitDocuments.size(); splitCount++) {
					     Document newInvoice = splitDocuments.elementAt( splitCount);
					     newInvoice.setValue( collectiveType, new Value( new DocumentLink( collectiveDocument)));
					  try {
							newInvoice.save( true);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
					   }
   			        }
				}
			}
		}
	  }
	}
		// The refreshed header is shown only on full success, and only when it was open in a view
		// before.
		if (view!= null)
			if (message.equals("")) {
			    try {
			    invoiceDocument.reload();
				Document temp = application.getDocument( invoiceDocument.createDocumentLink());
				application.show(temp);
			   } catch (Exception ex) {
				   application.log( ex);
			   }

		}
		
		return message;
		
	}

	
	/**
	 * Returns the invoiceable travels of the given invoice header, with deep set to true.
	 */
	public static CollectionDocument showInvoiceableTravels(Document invoiceHeader) {
		return showInvoiceableTravels(invoiceHeader, true);
	}

	
	public static CollectionDocument showInvoiceableTravels(Document invoiceHeader, boolean deep) {
		return showInvoiceableTravels(invoiceHeader, deep, false, false, false);
	}


    /**
     * Returns a CollectionDocument with the travels that could be included in the
     * invoice.
     *
     * @param deep                             searches also in subprojects when this
     *                                         value is true.
     * @param ignoreToBeBilled                 if this value is true, all travels are
     *                                         shown independent from their
     *                                         ToBeBilled value
     * @param ignoreCheckState                 if this flag is true travels
     *                                         will be included regardless of their
     *                                         checked state
     * @param ignoreBillingType                also return travels if they are set to
     *                                         use the BillingType "none" by the user
     * @return CollectionDocument with the invoiceable travels
     */
    public static CollectionDocument showInvoiceableTravels(Document invoiceHeader, boolean deep,
                                                            boolean ignoreToBeBilled, boolean ignoreCheckState,
                                                            boolean ignoreBillingType) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        // The frame holds start at index 0 and end at index 1. Either may be null, and each
        // combination below gets its own query.
        DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Build beginning/ending date expression
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        // Every travel query starts by requiring CashUp to be false.
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0,
                new Value(false));
        queryExpressions.addElement(queryExpression1);

        // With both bounds set, three AND-ed pairs are combined into one compound expression. The
        // first pair tests against start, the second against end, and the third spans both.
        if (start != null && end != null) {
            QueryExpression[] qes1 = new QueryExpression[2];
            QueryExpression[] qes2 = new QueryExpression[2];
            QueryExpression[] qes3 = new QueryExpression[2];
            QueryExpression[] qesCompound = new QueryExpression[3];

            qes1[0] = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(start));
            qes1[1] = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(start));
            qesCompound[0] = new QueryExpression(true, qes1);

            qes2[0] = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(end));
            qes2[1] = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(end));
            qesCompound[1] = new QueryExpression(true, qes2);

            // look for travels which are inbetween start and end
            qes3[0] = new QueryExpression("TimeEnd",
                    (byte) 3, new Value(end));
            qes3[1] = new QueryExpression("TimeBegin",
                    (byte) 5, new Value(start));
            qesCompound[2] = new QueryExpression(true, qes3);

            QueryExpression queryExpression = new QueryExpression(false,
                    qesCompound);
            queryExpressions.addElement(queryExpression);
        } else if (start != null) {
            QueryExpression queryExpression = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(start));
            queryExpressions.addElement(queryExpression);
        } else if (end != null) {
            QueryExpression queryExpression = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(end));
            queryExpressions.addElement(queryExpression);
        }

        QueryExpression queryExpression2 = null;
        DocumentTemplate travelTemplate = application.getTemplate("Travel");
        // The ToBeBilled filter is applied only when the caller does not ignore it and the Travel
        // template has ToBeBilled, BillAmount and Report. If any of those fields is missing,
        // travels are not filtered on ToBeBilled.
        if (travelTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled) {
            // ToBeBilled field exists
            if (travelTemplate.hasValue("BillAmount") && travelTemplate.hasValue("Report")) {
                queryExpression2 = Query.exp("ToBeBilled", "=", new Value(true));
            }
        }

        if (queryExpression2 != null) {
            queryExpressions.addElement(queryExpression2);
        }

        // only travels with empty InvoiceHeader field:
        if (travelTemplate.hasValue("InvoiceHeader"))
            queryExpressions.add(Query.exp("InvoiceHeader", "=", new Value("")));

        // Project-level filter that leaves out passive projects. It is shared by the travel query
        // and the travel project part query.
        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression = new QueryExpression("Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        // Travels in excluded clearance states are always filtered out, whatever the caller flags
        // say.
        queryExpressions.add(TravelUtils.getExcludeClearanceStates());

        CollectionDocument travels = projectUtil.getActualOfType(deep, true, "Travel",
                queryProjectExpressions, queryExpressions);
        // The first sort orders the query result. Travels merged in from project parts below are
        // appended afterwards, so the list is sorted again once the merge is done.
        travels.getCollection().sort(application);

        // travel project parts
        CollectionDocument travelParts = projectUtil.getActualOfType(true, true,
                "TravelProjectPart", queryProjectExpressions, new Vector<QueryExpression>());

        // merge the travels referenced by travel project parts into the travel list
        Map<DocumentLink, Double> travelPercentage = new HashMap<DocumentLink, Double>();
        for (int i = 0; i < travelParts.getDocumentCount(); i++) {
            Document part = travelParts.getDocument(i);

            double percentage = 0.0;
            // A part with a null Percentage or a null Travel link is skipped entirely.
            if (!part.getValue("Percentage").isNull()) {
                percentage = part.doubleValue("Percentage");

                if (!part.getValue("Travel").isNull()) {
                    DocumentLink travelLink = part.documentLinkValue("Travel");
                    Document travelDoc = null;

                    // Access control is switched off on the link before fetching, so travels the
                    // current user cannot normally open can still be pulled in through a project
                    // part.
                    travelLink.setAccessControl(false);
                    try {
                        travelDoc = application.getDocument(travelLink);
                    } catch (AccessException ex) {
                        // not ready, just ignore this document
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }

                    if (travelDoc != null) {
                        // A cash-up part removes its travel from the list even if the query
                        // returned it. Otherwise the travel is added only if its link is not
                        // already present, which keeps it from appearing twice.
                        if (part.booleanValue("CashUp")) {
                            // travel is cashup, remove invoiceable
                            travels.removeDocument(travelDoc);
                        } else if (!travels.getCollection().contains(new Value(travelDoc.createDocumentLink())))
                            travels.addDocument(travelDoc, (byte) 1);

                        travelPercentage.put(travelLink, new Double(percentage));
                    }
                }
            }
        }
        // Second sort, needed because documents may have been appended out of order by the merge
        // above.
        travels.getCollection().sort(application);

        /*
         * Modify the travels caption to contain the billing amount
         */
        Document projectileConfig = projectile.getCustomization("Projectile");

        // A new collection is built for display. The filtered travels are added to it as links
        // with rewritten captions, and the travels collection itself is left unchanged.
        CollectionDocument showTravels = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceTravels"), false);

        // skip every travel whose cost is flagged as unproductive
        {
            // This starts as an empty list, so when there is no ProjectControlling customization
            // or no UnproductiveCosts field, no travel is skipped for its cost.
            ValueList unproductiveCosts = new ValueListImpl(application);
            Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
            if (projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts")) {
                unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
            }
            boolean billReceiptsIndependently = projectile.getProjectileDefault().getBillReceiptsIndependently();
            // Iterate over travels and filter unproductiveCosts
            for (int i = 0; i < travels.getDocumentCount(); i++) {
                DocumentLink travelLink = travels.getDocumentLink(i);
                // The travel is loaded here only to read Cost, and only when unproductive costs
                // are configured. It is loaded again below through the link with access control
                // off.
                if (unproductiveCosts.size() > 0) {
                    // find out if travel is flagged as non productive
                    Document travelDoc = travels.getDocument(i);
                    if (!travelDoc.getValue("Cost").isNull()) {
                        Value costValue = travelDoc.getValue("Cost");
                        if (unproductiveCosts.contains(costValue))
                            continue; // this travel goes against the costmodes
                        // for preselection
                    }
                }

                // Access control is turned off so the travel loads no matter what rights the
                // current user has. If loading fails, travelDoc stays null and the travel is
                // skipped further down.
                travelLink.setAccessControl(false);
                String purpose = "";
                Document travelDoc = null;

                try {
                    travelDoc = application.getDocument(travelLink);
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {
                }

                // test if there are exclude modes that apply to travelDoc
                boolean flagAndTestIsAcceptable = true;
                {
                    // optionally filter travels that have no selectable billing
                    // type
                    if (!ignoreBillingType) {
                        // A travel is excluded when its BillingType is the "none" billing type,
                        // unless ignoreBillingType is set. A missing or null BillingType never
                        // excludes it.
                        if (travelDoc != null && travelDoc.hasValue("BillingType")
                                && !travelDoc.getValue("BillingType").isNull()
                                && travelDoc.stringValue("BillingType").equals(TravelUtils.BILLING_NONE))
                            flagAndTestIsAcceptable = false;
                    }

                    // filter travels by checked state
                    if (projectileConfig != null && projectileConfig.hasValue("IncludeOnlyCheckedTravels")
                            && projectileConfig.booleanValue("IncludeOnlyCheckedTravels")) {
                        // The checked-state test runs only when the Projectile customization sets
                        // IncludeOnlyCheckedTravels, the travel has a TravelChecked field, and
                        // ignoreCheckState is false. A null TravelChecked value counts as not
                        // billable.
                        if (travelDoc != null && travelDoc.hasValue("TravelChecked") && !ignoreCheckState) {
                            // set flagAndTestIsAcceptable to false only when we want respect the travel checked
                            // state and when the checked value is null or cannot be billed
                            if (travelDoc.getValue("TravelChecked").isNull()) {
                                flagAndTestIsAcceptable = false;
                            } else {
                                if (!TravelUtils.travelCanBeBilled(travelDoc.stringValue("TravelChecked")))
                                    flagAndTestIsAcceptable = false;
                            }
                        }
                    }
                }

                // flagAndTestIsAcceptable is false only if one of the checks above
                // has detected flags that disqualify the document
                if (travelDoc == null || flagAndTestIsAcceptable == false) {
                    // A travel that failed to load, or that failed any of the checks above, is
                    // dropped from the selection.
                    continue;
                }

                // The purpose is appended to the caption only when the Purpose field is not marked
                // Descriptive. A non-blank purpose gets a leading space, while a null one becomes
                // the empty string.
                if (travelDoc.getProperty("Purpose", "Descriptive") == null
                        || !travelDoc.getProperty("Purpose", "Descriptive").booleanValue()) {
                    purpose = travelDoc.stringValue("Purpose");

                    if (purpose != null) {
                        if (!purpose.trim().equals(""))
                            purpose = " " + purpose;
                    } else
                        purpose = "";
                }

                // When the IgnorePassengerCostsBilling customization is on, passenger costs are
                // left out of the billed amount.
                boolean ignorePassengerCosts = false;

                if (projectileConfig != null && projectileConfig.hasValue("IgnorePassengerCostsBilling")
                        && projectileConfig.booleanValue("IgnorePassengerCostsBilling"))
                    ignorePassengerCosts = true;
                // the amount to be billed is at index 0
                double sum = Travel.getAmountToBeBilled(application, travelDoc, invoiceHeader,
                        ignorePassengerCosts, true, billReceiptsIndependently)
                        [0];

                // The computed amount is written onto the loaded travel document under
                // BillingAmount.
                travelDoc.setValue("BillingAmount", sum);

                // when the setting is on, travels with a billing amount of zero
                // are left out of the selection
                if (projectile.getSettings().getIncludeTravelsWhenBillingAmountLargerNull() && sum == 0.0) {
                    // this travel goes against the costmodes for preselection
                } else {
                    // The caption is the link caption, then the purpose, then the amount with
                    // precision 2. For a purpose of "Visit" and a sum of 12.5, the text " Visit
                    // 12.50" is appended.
                    String caption = application.getCaption(travelLink, false) + purpose + " "
                            + StringUtils.printPrecision(sum, 2);
                    travelLink.setCaption(caption);

                    showTravels.addDocumentLink(travelLink);
                }
            }
        }

        // This action entry and the AddInvoice type tie the collection to the IncludeTravels
        // action.
        showTravels.setProperty("Entries", "Action_IncludeTravels", new Value("actionEvent:IncludeTravels"));
        showTravels.setType("AddInvoice");
        return showTravels;
    }


    /**
     * Returns a CollectionDocument with the receipts that could be included in the
     * invoice.
     *
     * @return CollectionDocument with the invoiceable receipts
     */
    public static CollectionDocument showInvoiceableReceipts(Document invoiceHeader) {
        // Convenience overload that always searches subprojects as well.
        return showInvoiceableReceipts(invoiceHeader, true);
    }


    /**
     * Returns a CollectionDocument with the receipts that could be included in the
     * invoice.
     *
     * @param deep bool
     * @return CollectionDocument with the invoiceable receipts
     */
    public static CollectionDocument showInvoiceableReceipts(Document invoiceHeader, boolean deep) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Build beginning/ending date expression
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0,
                new Value(false));
        // The Travel condition is added only when receipts are not billed independently of
        // travels.
        QueryExpression queryExpression2 = new QueryExpression("Travel", (byte) 0,
                new Value((byte) 8));
        QueryExpression queryExpression3 = null;
        QueryExpression queryExpression4 = null;

        // Each date bound is applied only when it is set. With neither bound set, receipts of any
        // date qualify.
        if (start != null)
            queryExpression3 = new QueryExpression("Date",
                    (byte) 5, new Value(start));

        if (end != null)
            queryExpression4 = new QueryExpression("Date",
                    (byte) 3, new Value(end));

        // Add queries to queryExpressions
        queryExpressions.addElement(queryExpression1);
        // When receipts are billed independently, the Travel condition is left out, so receipts
        // are not filtered by it.
        if (!projectile.getProjectileDefault().getBillReceiptsIndependently())
            queryExpressions.addElement(queryExpression2); // filter by travel unless receipts are
        // billed independently

        if (queryExpression3 != null)
            queryExpressions.addElement(queryExpression3);

        if (queryExpression4 != null)
            queryExpressions.addElement(queryExpression4);

        QueryExpression queryExpression5 = null;
        DocumentTemplate receiptTemplate = application.getTemplate("Receipt");

        // If the Receipt template has a ToBeBilled field, ToBeBilled must be true. Otherwise
        // ReceiptBillingType must be "complete". One of the two conditions is always added.
        if (receiptTemplate.hasValue("ToBeBilled"))
            queryExpression5 = new QueryExpression("ToBeBilled", (byte) 0,
                    new Value(true));
        else
            queryExpression5 = new QueryExpression("ReceiptBillingType",
                    (byte) 0, new Value("complete"));

        if (queryExpression5 != null)
            queryExpressions.addElement(queryExpression5);

        // only receipts with empty InvoiceHeader field:
        if (receiptTemplate.hasValue("InvoiceHeader"))
            queryExpressions.add(Query.exp("InvoiceHeader", "=", new Value("")));

        // optionally filter out receipts that are not checked
        boolean includeOnlyCheckedReceipts = projectile.getSettings().getIncludeOnlyCheckedReceipts();
        // The checked filter needs both the setting and a DocumentChecked field on the template.
        // Only CHECKED_AND_CONFIRMED receipts then pass.
        if (includeOnlyCheckedReceipts && receiptTemplate.hasValue("DocumentChecked")) {
            queryExpressions.add(Query.exp("DocumentChecked", "=",
                    new Value(DocumentStatus.CHECKED_AND_CONFIRMED.toString())));
        }

        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();

        // restrict to active projects if the "ActiveOnly" flag is set,
        // otherwise exclude passive projects
        Value prop = receiptTemplate.getField("Project").getProperty("ActiveOnly");
        // If the Project field is marked ActiveOnly, only active projects are searched. Otherwise
        // every project except passive ones is searched.
        if (prop != null && !prop.isNull() && prop.booleanValue() == true) {
            QueryExpression exp = new QueryExpression("Active", (byte) 0,
                    new Value(ProjectActivity.ACTIVE.toString()));
            queryProjectExpressions.addElement(exp);
        } else {
            QueryExpression exp = new QueryExpression("Active", (byte) 1,
                    new Value(ProjectActivity.PASSIVE.toString()));
            queryProjectExpressions.addElement(exp);
        }

        CollectionDocument receipts = projectUtil.getActualOfType(deep, true, "Receipt",
                queryProjectExpressions, queryExpressions);
        receipts.getCollection().sort(application);

        CollectionDocument showReceipts = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceReceipts"), false);

        // skip receipts with unproductive costs

        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if (projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts")) {
            unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
        }

        for (int i = 0; i < receipts.getDocumentCount(); i++) {
            Document receiptDoc = receipts.getDocument(i);

            // A receipt with a null Cost is never skipped here.
            if (unproductiveCosts.size() > 0) {
                // find out if receipt is flagged as non productive
                if (!receiptDoc.getValue("Cost").isNull()) {
                    Value costValue = receiptDoc.getValue("Cost");
                    if (unproductiveCosts.contains(costValue))
                        continue; // this receipt goes against the costmodes for
                    // preselection
                }
            }

            DocumentLink receiptLink = receipts.getDocumentLink(i);
            receiptLink.setAccessControl(false);
            // The caption gets the Amount formatted with precision 2, so an amount of 7 shows as
            // the link caption followed by " 7.00".
            String amount = StringUtils.printPrecision(receiptDoc.doubleValue("Amount"), 2);
            String caption = application.getCaption(receiptLink, false) + " " + amount;

            receiptLink.setCaption(caption);

            showReceipts.addDocumentLink(receiptLink);
        }

        showReceipts.setProperty("Entries", "Action_IncludeReceipts", new Value("actionEvent:IncludeReceipts"));
        showReceipts.setType("AddInvoice");
        return showReceipts;
    }


    /**
     * This method uses the date range of an invoice header document and shows
     * invoiceable payment plans.
     *
     * @param invoiceHeader document
     * @param ignoreToBeBilled bool
     * @return CollectionDocument with all of the payment plans
     */
    public static CollectionDocument showInvoiceablePaymentPlans(Document invoiceHeader, boolean ignoreToBeBilled) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();

        CollectionDocument paymentPlans = new CollectionDocument(application);
        DocumentTemplate contractTemplate = application.getTemplate("Contract");
        DocumentTemplate paymentPlaTemplate = application.getTemplate("PaymentPlan");

        Query query = Query.create(false, "PaymentPlan");

        // Payment plans are joined to their contract, and the contract must belong to the invoice
        // header's project.
        query.add("PaymentPlan.Contract", "->", "Contract");
        query.add("Contract.Project", "=", invoiceHeader.getValue("Project"));

        // Closed contracts are excluded only when the Contract template has a ContractStatus
        // field.
        if (contractTemplate.hasValue("ContractStatus"))
            query.add("Contract.ContractStatus", "!=", new Value(ContractStatus.CLOSED.toString()));

        // Filtering on the Periodic payment mode is used only when there is no ToBeBilled field on
        // PaymentPlan.
        if (!paymentPlaTemplate.hasValue("ToBeBilled") && paymentPlaTemplate.hasValue("PaymentMode"))
            query.add("PaymentPlan.PaymentMode", "=", new Value("Periodic"));

        query.add("PaymentPlan.InvoiceHeader", "=", new Value((byte) 8));

        // Both date bounds are inclusive, and each one applies only when it is set on the invoice
        // header.
        if (!invoiceHeader.getValue("DateBegin").isNull())
            query.add("PaymentPlan.Date", ">=", invoiceHeader.getValue("DateBegin"));

        if (!invoiceHeader.getValue("DateEnd").isNull())
            query.add("PaymentPlan.Date", "<=", invoiceHeader.getValue("DateEnd"));

        // The ToBeBilled filter needs the field to exist on PaymentPlan and ignoreToBeBilled to be
        // false.
        if (paymentPlaTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled)
            query.add("PaymentPlan.ToBeBilled", "=", new Value(true));

        paymentPlans = application.performQuery(query);

        return paymentPlans;
    }


    /**
     * This method shows the jobs in a collectionDocument which doesn't have been
     * calculated. It is take with the EstimatedTime from the job document itself.
     *
     * @param invoiceHeader Document
     * @return CollectionDocument - jobs as they are planned
     */
    public static CollectionDocument showJobsAsPlanned(Document invoiceHeader, View view) {
        // Unlike the other helpers, this one does not check for a null header, so invoiceHeader
        // must not be null.
        Application application = invoiceHeader.getApplication();

        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();

        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression = new QueryExpression("Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));

        queryProjectExpressions.addElement(queryExpression);

        // Jobs are searched deep, in projects that are not passive, with no extra job-level
        // expressions.
        CollectionDocument jobs = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        CollectionDocument selection = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceJobs"), false);

        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            DocumentLink jobLink = jobs.getDocumentLink(i);
            String caption = application.getCaption(jobLink, false);
            jobLink.setAccessControl(false);
            Document job = null;

            // If loading fails on access or on the datastore, job stays null and the job is left
            // out of the selection.
            try {
                job = application.getDocument(jobLink);
            } catch (AccessException ex) {
                // the job is probably not ready yet (missing fields), so
                // ignore it for now
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            if (job != null) {
                Job jobUtil = new Job(job);

                // When EstimatedTime is null, the localized "n/a" caption is shown. Otherwise the
                // value is shown with an " h" suffix, for example "8 h".
                String estimatedTime = application.getCaption("System", "n/a");
                Value estTimeValue = job.getValue("EstimatedTime");
                if (estTimeValue != null && !estTimeValue.isNull())
                    estimatedTime = estTimeValue.stringValue() + " h";
                caption = caption + " " + jobUtil.getEmployee().stringValue("Employee") + " " + estimatedTime;
                jobLink.setCaption(caption);
                selection.addDocumentLink(jobLink);

                // The estimated time is copied into CurrentAssessableTime so the job is assessed
                // as planned. The fields are set on the loaded document.
                Value currentAssessableTime = job.getValue("EstimatedTime");
                job.setValue("CurrentAssessableTime", currentAssessableTime);

                try {
                    Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
                    DateTime jobBegin = job.dateValue("BeginDatePlanning");
                    DateTime jobEnd = job.dateValue("EndDatePlanning");
                    // The estimated external cost over the planned begin and end dates is read
                    // from index 0. A datastore error only gets logged, and the job stays in the
                    // selection without a cost.
                    double hourlyPriceExternal = ExternalJobPricing.getEstimatedExternalCost(job,
                            projectile.getSettings(), jobBegin, jobEnd, projectile.getComputationCache(), true)
                            [0];
                    job.setValue("CurrentAssessableCost", hourlyPriceExternal);
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        }
        return selection;
    }


    /**
     * This method shows the jobs in a collectionDocument which doesn't have been
     * calculated in the invoice header document itself.
     *
     * @param invoiceHeader          Document
     * @param includeAllJobs         boolean
     * @param includeOnlyExpenseJobs boolean
     * @param view                   View
     * @param selectedEmployee       Value
     */
    public static CollectionDocument findInvoiceableJobs(Document invoiceHeader, boolean includeAllJobs,
                                                         boolean includeOnlyExpenseJobs, View view, Value selectedEmployee) {
        // Delegates to the full overload with a trailing argument of 0.
        return findInvoiceableJobs(invoiceHeader, includeAllJobs, includeOnlyExpenseJobs, view, selectedEmployee,
                (byte) 0);
    }


    /**
     * Find jobs of a project which shall be chargeable using the currently
     * opened invoice.
     *
     * @param invoiceHeader Invoice Header BOB.
     * @param includeAllJobs Command which jobs shall be retrieved: all or only
     * jobs with unbilled time.
     * @param includeOnlyExpenseJobs Include only jobs which are not of
     * commission type "Festpreis".
     * @param view View for job selection.
     * @param selectedEmployee Select a specific Employee for job selection.
     * @param timeMode Time mode for the assessable time and cost.
     * @return Collection of job links.
     */
    public static CollectionDocument findInvoiceableJobs(Document invoiceHeader, boolean includeAllJobs,
            boolean includeOnlyExpenseJobs, View view, Value selectedEmployee, byte timeMode) {

        if (invoiceHeader == null && view != null) {
            return new CollectionDocument(view.getApplication());
        }

        Application application = invoiceHeader.getApplication();

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        // without over-billing, only billing periods "Expense" and "Service" yield jobs
        if (!projectile.getSettings().getAllowOverBilling()
                && !invoiceHeader.getValue("BillingPeriod").compareTo((byte) 0, new Value("Expense"))
                && !invoiceHeader.getValue("BillingPeriod").compareTo((byte) 0, new Value("Service"))) {
            return new CollectionDocument(application);
        }

        boolean useForeignInvoiceHours
                = projectile.getSettings().getIncludeJobHoursFromForeignInvoiceLine();

        Document config = projectile.getCustomization("Projectile");

        // the employee is only appended to the caption if it is not shown descriptively already
        boolean showEmployee = true;
        DocumentTemplate jobTemplate = application.getTemplate("Job");
        Value descriptiveProperty = jobTemplate.getField("Employee").getProperty("Descriptive");
        if (descriptiveProperty != null && descriptiveProperty.booleanValue()) {
            showEmployee = false;
        }

        // general setting: only jobs with a "Closed" value will be considered during invoice creation
        boolean includeOnlyClosedJobs = projectile.getSettings().getIncludeOnlyClosedJobs();

        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector();
        QueryExpression queryExpression = new QueryExpression("Active", (byte) 1, new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        if (includeOnlyExpenseJobs) {
            QueryExpression queryExpression2
                    = Query.exp("TypeCommision", "!=", new Value("Festpreis"));
            queryProjectExpressions.addElement(queryExpression2);
        }

        // get all non-passive jobs of the project
        CollectionDocument jobs
                = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        // keep relevant jobs only
        CollectionDocument tempJobs = new CollectionDocument(application, false);
        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            Document jobDoc = jobs.getDocument(i);

            if (selectedEmployee != null) {
                if (!jobDoc.getValue("Employee").compareTo((byte) 0, selectedEmployee)) {
                    continue;
                }
            }

            if (!includeOnlyClosedJobs || !(jobDoc.getValue("Closed")).isNull()) {
                DocumentLink jobLink = jobs.getDocumentLink(i);
                String caption = application.getCaption(jobLink, false);
                jobLink.setCaption(caption);
                tempJobs.addDocumentLink(jobLink);
            }
        }

        jobs = tempJobs;

        Document projectileConfig = projectile.getCustomization("Projectile");
        if (projectileConfig.hasValue("SortIncludeJobs_ProcessNumber") && projectileConfig.booleanValue("SortIncludeJobs_ProcessNumber")) {
            Sorting sorting = new Sorting();
            sorting.sort("ProcessNumber", true);
            jobs.getCollection().sort(sorting.getComparator(application));
        } else {
            jobs.getCollection().sort(application);
        }

        boolean ignoreResourceCost = false;
        if (config != null
                && config.hasValue("BillResourceCostSeparately")) {
            if (config.booleanValue("BillResourceCostSeparately")) {
                ignoreResourceCost = true;
            }
        }

        CollectionDocument selection
                = new CollectionDocument(application, application.getCaption("Document",
                                "AddInvoiceJobs"), false);

        ComputationCache recalculateCache = projectile.getComputationCache();

        for (int i = 0; i < jobs.getDocumentCount(); i++) {

            boolean chargeJob = true;
            // "1": hide jobs without unbilled time, "2": hide jobs without tracked time
            String chargeJobOption = "0";
            if (projectileConfig != null
                    && projectileConfig.hasValue("ShowChargeableJobsOnly")
                    && projectileConfig.booleanValue("ShowChargeableJobsOnly")) {
                chargeJobOption = "1";
            }
            if (projectileConfig != null
                    && projectileConfig.hasValue("ChargeJobs")
                    && !projectileConfig.getValue("ChargeJobs").isNull()) {
                chargeJobOption = projectileConfig.stringValue("ChargeJobs");
            }

            DocumentLink jobLink = jobs.getDocumentLink(i);
            String caption = application.getCaption(jobLink, false);

            // load the job without access control so that its computed values can be set
            jobLink.setAccessControl(false);

            Document job = null;
            try {
                job = application.getDocument(jobLink);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (AccessException ex) {
                //can be ignored here.
            }

            if (job != null) {

                Job jobUtil = new Job(job);

                // estimated time and billed time are added to the caption
                String estimatedTime = application.getCaption("System", "n/a");
                Value estTimeValue = job.getValue("EstimatedTime");
                if (estTimeValue != null && !estTimeValue.isNull()) {
                    Value temp = new Value(estTimeValue);
                    temp.round(2);
                    estimatedTime = temp.stringValue() + " h";
                }

                DateTime[] timeFrame = InvoiceHeader.getInvoiceDateFrame(invoiceHeader);
                DateTime start = timeFrame[0];
                DateTime end = timeFrame[1];
                double billedTime = 0.0;

                if (job.hasValue("BilledTime") && !job.getValue("BilledTime").isNull()) {
                    billedTime = job.doubleValue("BilledTime");
                }

                boolean allowOverbilling = projectile.getSettings().getAllowOverBilling();
                // general setting: only checked time tuples will be considered
                boolean includeOnlyCheckedTime
                        = projectile.getSettings().getIncludeOnlyCheckedTimes();

                Boolean onlyToBeBilled = null;
                if (application.getTemplate(DocumentType.TIME_BIT).hasValue("ToBeBilled")) {
                    onlyToBeBilled = true;
                }

                double unBilledTime = 0.0;

                double externalCost = 0.0;

                CollectionDocument forInvLines = BillingUtils.getJobLines(invoiceHeader, job, false);

                if (useForeignInvoiceHours && forInvLines.getDocumentCount() > 0) {

                    DateTime date = invoiceHeader.dateValue("InvoiceDate");

                    double hourlyPriceExternalJob = 0.0;
                    try {
                        hourlyPriceExternalJob
                                = ExternalJobPricing.getExternalPrice(job, projectile.getSettings(), date,
                                        recalculateCache, ignoreResourceCost);
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }

                    for (int f = 0; f < forInvLines.getDocumentCount(); f++) {

                        Document foreignInvJobLine = forInvLines.get(f);

                        double temp = foreignInvJobLine.doubleValue("Hours");
                        unBilledTime += temp;
                        externalCost += temp * hourlyPriceExternalJob;
                    }
                } else if (allowOverbilling) {
                    unBilledTime = BillingUtils.getUnbilledTimeUsingOverbilling(invoiceHeader, job, start, end);
                } else {
                    unBilledTime = BillingUtils.getUnbilledTime(job, null, start, end, false, null, includeOnlyCheckedTime, onlyToBeBilled, timeMode);
                }

                if (!includeAllJobs
                        && Math.abs(unBilledTime) <= 0.05 && // tolerance for (hidden) rounding errors
                        chargeJobOption.equals("1")) {
                    chargeJob = false;
                }

                if (showEmployee) {
                    caption += " " + jobUtil.getEmployee().getDisplayName(false);
                }

                caption += " "
                        + StringUtils.printPrecision(unBilledTime, 2) + " h"
                        + " | " + estimatedTime
                        + " | " + StringUtils.printPrecision(billedTime, 2) + " h";

                jobLink.setCaption(caption);

                //set job property CurrentAssessableTime
                if (timeMode != BOOKED_TIME) {
                    job.setValue("CurrentAssessableTime", unBilledTime);
                } else {
                    job.setValue("CurrentAssessableTimeBooked", unBilledTime);
                }

                // tracked time of the job within the invoice time frame
                double trackedTime = jobUtil.getWorkingTime(start, true, end, true, null, false);
                job.setValue("CurrentTrackedTime", trackedTime);

                if (trackedTime <= 0.0
                        && chargeJobOption.equals("2")) {
                    chargeJob = false;
                }

                //set job property CurrentAssessableCost
                try {
                    DateTime invStart = timeFrame[0];
                    DateTime invEnd = timeFrame[1];
                    DateTime invoiceDate = application.getLocalTime().now();

                    // use the document date as pricing date if set, otherwise the current time
                    if (invoiceHeader.getType().equals("InvoiceHeader")) {
                        if (!invoiceHeader.getValue("InvoiceDate").isNull()) {
                            invoiceDate = invoiceHeader.dateValue("InvoiceDate");
                        }
                    } else if (invoiceHeader.getType().equals("DeliveryNote")) {
                        if (!invoiceHeader.getValue("DeliveryNoteDate").isNull()) {
                            invoiceDate = invoiceHeader.dateValue("DeliveryNoteDate");
                        }
                    }

                    if (allowOverbilling && invStart == null) {
                        externalCost = ExternalJobPricing.getExternalCost(job, invoiceHeader, projectile.getSettings(), invStart, invEnd, invoiceDate, projectile.getComputationCache(), ignoreResourceCost, ExternalJobPricing.PricingMode.ASSESSABLE_TIME_JOB, false);

                    } else if (useForeignInvoiceHours && forInvLines.getDocumentCount() > 0) {
                        //do nothing: leave externalCost from above untouched.
                    } else {
                        ExternalJobPricing.PricingMode pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT;
                        if (timeMode == TRACKED_TIME) {
                            pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT_TRACKED;
                        } else if (timeMode == BOOKED_TIME) {
                            pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT_BOOKED;
                        }
                        externalCost = ExternalJobPricing.getExternalCost(job, invoiceHeader, projectile.getSettings(), start, end, invoiceDate, projectile.getComputationCache(), ignoreResourceCost, pricingMode, false);
                    }

                    if (timeMode != BOOKED_TIME) {
                        job.setValue("CurrentAssessableCost", externalCost);
                    } else {
                        job.setValue("CurrentAssessableCostBooked", externalCost);
                    }

                } catch (DatastoreException ex) {
                    application.log(ex);
                }

                // push the computed values into the job view without changing its change state
                if (application.hasGui() && application.gui5()) {
                    try {
                        Gui5EnabledView jobView
                                = ((Gui5Application) application).getView(new Gui5Ref(job), true);
                        ChangeState oldState = jobView.getDocument().getChangeState();
                        jobView.setFieldValue("CurrentAssessableTime",
                                job.getValue("CurrentAssessableTime"));
                        jobView.setFieldValue("CurrentTrackedTime",
                                job.getValue("CurrentTrackedTime"));
                        jobView.setFieldValue("CurrentAssessableCost",
                                job.getValue("CurrentAssessableCost"));

                        if (job.hasValue("CurrentAssessableTimeBooked")) {
                            jobView.setFieldValue("CurrentAssessableTimeBooked",
                                    job.getValue("CurrentAssessableTimeBooked"));
                        }
                        if (job.hasValue("CurrentAssessableCostBooked")) {
                            jobView.setFieldValue("CurrentAssessableCostBooked",
                                    job.getValue("CurrentAssessableCostBooked"));
                        }

                        jobView.getDocument().setChangeState(oldState);
                    } catch (BsmException ex) {
                        application.log(ex);
                    }
                }

                if (chargeJob) {
                    selection.addDocumentLink(jobLink);
                }
            }

        }

        return selection;
    }


    public static void showJobs(View view, Document invoiceHeader, CollectionDocument selection,
            boolean putView) {

        Application application = view.getApplication();

        if (putView) {
            application.putData("CurrentInvoice", view);
        }
        selection.setType("AddInvoice");

        // take any global target settings ...
        Value columnConfig = invoiceHeader.getProperty("ColumnConfig_IncludeJobs");

        // ... and put them as target settings for the dialogs, so that they can be
        // considered
        Map listProperties = new HashMap();
        if (columnConfig != null) {
            listProperties.put("AllowedDocumentType", new Value("Job"));
            listProperties.put("ColumnConfig", columnConfig);
        }

        SelectAndIncludeUtil.show(application, "actionEvent:IncludeJobs", selection, listProperties);

    }


    public static void showEmployeeSelection(Document headerDocument,
            boolean includeAllJobs, boolean includeOnlyExpenseJobs, View view) {

        Application application = headerDocument.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(headerDocument);

        Document project = invUtil.getProjectDocument();

        Document config = projectile.getCustomization("Projectile");

        if (!config.hasValue("ProjectCategoryForEmployeeSelection")) {
            CollectionDocument selection
                    = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
            showJobs(view, headerDocument, selection, true);
            return;
        } else {
            if (config.collectionValue("ProjectCategoryForEmployeeSelection").size() < 1) {
                CollectionDocument selection
                        = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
                showJobs(view, headerDocument, selection, true);
                return;
            } else {
                ValueList relevantCategories = config.collectionValue("ProjectCategoryForEmployeeSelection");
                if (!project.getValue("Category").isNull()
                        && !relevantCategories.contains(project.getValue("Category"))) {
                    CollectionDocument selection
                            = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
                    showJobs(view, headerDocument, selection, true);
                    return;
                }
            }
        }

        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector();

        QueryExpression queryExpression = Query.exp("Active", "!=", new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        if (includeOnlyExpenseJobs) {
            QueryExpression queryExpression2
                    = Query.exp("TypeCommision", "!=", new Value("Festpreis"));
            queryProjectExpressions.addElement(queryExpression2);
        }

        CollectionDocument jobs
                = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        ValueList employees = new ValueListImpl(application);

        for (int j = 0;
                j < jobs.getDocumentCount();
                j++) {
            Document jobDoc = jobs.getDocument(j);
            if (!jobDoc.getValue("Employee").isNull()) {
                employees.add(jobDoc.getValue("Employee"), (byte) 1);
            }
        }
        String collectionName = "Employees_for_";
        if (headerDocument.getType().equals("InvoiceHeader")) {
            collectionName += headerDocument.stringValue("Invoice");
        } else if (headerDocument.getType().equals("DeliveryNote")) {
            collectionName += headerDocument.stringValue("DeliveryNote");
        }
        application.putData("CurrentInvoice", view);
        application.getCollectionManager().setCollection(collectionName, employees);
        Document dialogData = new Document(application);

        try {
            dialogData.addValue("Employee", Value.create((byte) 8), false);
            dialogData.setProperty("Employee", "Collection", new Value(collectionName));
            dialogData.setProperty("Employee", "CaptionsCategory", new Value("Document"));

            dialogData.setProperty("Employee", "ShowCut", new Value("0"));
            dialogData.setProperty("Employee", "ShowPaste", new Value("0"));

            dialogData.addValue("Invoice", new Value(headerDocument.createDocumentLink()), false);
            dialogData.setProperty("Invoice", "Visible", new Value("0"));

            dialogData.addValue("IncludeAllJobs", new Value(includeAllJobs), false);
            dialogData.setProperty("IncludeAllJobs", "Visible", new Value("0"));

            String caption = application.getCaption("Application", "Select employee");
            String caption2 = application.getCaption("Application",
                    "Select employee for whom jobs shall be included into invoice");
            SimpleInputDialog dialog
                    = new SimpleInputDialog("<STRONG>" + caption + "</STRONG><BR>"
                            + caption2,
                            dialogData, new ExtendedActionListener() {
                                public void actionPerformed(ActionEvent e) throws Exception {
                                    View view = (View) e.getSource();

                                    Document data = view.getDocument();
                                    Application application = data.getApplication();

                                    if (e.getActionCommand().equals("OK")) {

                                        Value selectedEmployee = null;
                                        if (!data.getValue("Employee").isNull()) {
                                            selectedEmployee = data.getValue("Employee");
                                        }
                                        Document headerDocument = data.followLink("Invoice");
                                        boolean includeAllJobs = data.booleanValue("IncludeAllJobs");

                                        View invoiceView
                                                = application.getViewManager().getViewForDocument(new DocumentLink(headerDocument));
                                        CollectionDocument selection
                                                = InvoiceHeader.findInvoiceableJobs(headerDocument, includeAllJobs, false, invoiceView, selectedEmployee);
                                        InvoiceHeader.showJobs(view, headerDocument, selection, false);
                                        application.close(view);
                                    } else {
                                        application.close(view);
                                    }
                                }

                            });

            application.show(dialog);
        } catch (DuplicateValueException ex) {
        }

    }


	/**
	 * Collects all resourceItems of the jobs of the project of the given
	 * invoiceHeader <br>
	 * The collected Resources will be recalculated: This means for every
	 * collected resource each time track booked for the given job of the the
	 * collected resource will be aggregated.<br>
	 * Also the resource cost will be updated to the current external pricing of
	 * the resource. This will include price overrides in project bindings.
	 */
	public static CollectionDocument showInvoiceableResources(
			Document invoiceHeader) {

		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		// get all jobs (recursive) of the project
		Vector queryProjectExpressions = new Vector();
		// Expression type 1 on "Active" against PASSIVE together with the recursive flags decides
		// which subprojects are searched for jobs.
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection jobs recursive
		CollectionDocument jobs = projectUtil.getActualOfType(true, true,
				"Job", queryProjectExpressions, null);

		CollectionDocument selection = new CollectionDocument(application, application.getCaption(
				"Document", "AddInvoiceResources"), false);

		// resourceLink + pair<assessableTime; estimateTime>
		Map<DocumentLink, double[]> resourceMap = new HashMap<DocumentLink, double[]>();

		// for every job
		for (int i = 0; i < jobs.getDocumentCount(); i++) {
			// get the resource item & the working time
			// double[0]: assessableTime of job
			// double[1]: estimatedTime of job (sum of all estimated times of
			// this
			// job)

			DocumentLink jobLink = jobs.getDocumentLink(i);
			// Access control is switched off on the link, but a read can still throw
			// AccessException; such jobs are skipped quietly and only datastore errors are logged.
			jobLink.setAccessControl(false);
			Document job = null;
			try {
				job = application.getDocument(jobLink);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ax) {
				// this may happen, if user has no rights to read job
			}

			// jobs without resource shall be ignored
			if (job != null && job.hasValue("ResourceItem")
					&& !job.getValue("ResourceItem").isNull()) {
				// get resource item
				DocumentLink resourceLink = job
						.documentLinkValue("ResourceItem");

				// get estimated time of job
				double estimatedTime = job.doubleValue("EstimatedTime");

				// The invoice time frame is read again for every job with a resource although it
				// depends only on the invoice header; either bound may be null and then that side
				// is left open.
				DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
				DateTime start = timeFrame[0];
				DateTime end = timeFrame[1];

				// for this job sum up the working times of all time trackings of
				// the last
				// invoice
				double assessableTime = 0.0;
				Query ttQuery = new Query();
				ttQuery.setAccessControl(false);
				ttQuery
						.setDocumentType(DocumentType.TIME_TRACKING_DONE);

				// Loads the full time tracking documents so that their periods and notes can be
				// read below without further fetches.
				ttQuery.setSpecialProperty("SQL_LoadAll",
						new Value(true));
				ttQuery.add(Query.exp("Job", "=",
						new Value(job.createDocumentLink())));

				// add date selection date boundaries if necessary
				if (start != null) {
					ttQuery.add(Query.exp("Date", ">=",
							new Value(start)));
				}
				if (end != null) {
					ttQuery.add(Query.exp("Date", "<=",
							new Value(end)));
				}

				ttQuery.add(Query.exp("InternalNote", "~",
						new Value("1")));

				CollectionDocument ttResourceQuery = application.performQuery(ttQuery);

				Collection<TimeTracking> timeTrackingUtils = TimeTracking
						.getTimeTrackings(ttResourceQuery);
				for (TimeTracking ttUtil : timeTrackingUtils) {
					for (int period = 0; period < ttUtil.getPeriodCount(); period++) {
						// The query already filters on InternalNote, but each tracking has several
						// periods and only periods whose own note equals "1" add their assessable
						// time.
						if (ttUtil.getInternalNote(period) != null
								&& ttUtil.getInternalNote(period).equals("1")) {
							assessableTime += ttUtil
									.getAssessableTime(period);
						}
					}
				}

				// Fill the resourceMap
				// sum up assessableTime and estimatedTime per resourceLink
				double[] array = new double[2];
				// A resource shared by several jobs accumulates into one array, so its hours are
				// the sum over all its jobs; e.g. jobs with 3.5 h and 2.0 h assessable on the same
				// resource give 5.5 h.
				if (resourceMap.containsKey(resourceLink)) {
					array = (double[]) resourceMap.get(resourceLink);
				}
				// Index 0 holds assessable hours from the time trackings and index 1 holds the
				// estimated hours from the job; the caption below prints both in this order.
				array[0] += assessableTime;
				array[1] += estimatedTime;
				resourceMap.put(resourceLink, array);

			}
		}

		// Check every resourceLink, read corresponding resource item,
		// collect all links of chosen resource items in a collectionDocument

		Iterator i = resourceMap.keySet().iterator();
		while (i.hasNext()) {
			DocumentLink resourceLink = (DocumentLink) i.next();
			resourceLink.setAccessControl(false);
			Document resourceDoc = null;
			try {
				resourceDoc = application.getDocument(resourceLink);
			} catch (AccessException ax) {
				// this may happen, if user has no rights to read resource
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			if (resourceDoc != null) {
				// get assessableTime and estimatedTime from resourceMap
				// and add it to resourceDoc
				double[] array = (double[]) resourceMap.get(resourceLink);
				if (resourceDoc.hasValue("CurrentAssessableTime")) {
					// The recalculated hours are written into the resource document itself, so the
					// selection shows current values rather than stored ones.
					resourceDoc.setValue("CurrentAssessableTime", array[0]);
				}
				if (resourceDoc.hasValue("CurrentAssessableCost")) {
					Projectile projectile = (Projectile) application
							.getComponentOfType(Projectile.class);
					ComputationCache recalculateCache = projectile
							.getComputationCache();					
					// Looks up the project binding for this resource through the computation cache
					// held by the Projectile component.
					Document projectWiseResource = projectUtil
							.getProjectWiseResourceItem(resourceDoc
									.stringValue("Resource"), recalculateCache);
					// The resource's own external price is the default; a project wise resource
					// item with a non null external price overrides it. For example, 5.5 h at an
					// override price of 100 gives a cost of 550.
					double extPrice = resourceDoc.doubleValue("PriceExternal");
					if (projectWiseResource != null
							&& (!projectWiseResource.getValue("PriceExternal")
									.isNull())) {
						extPrice = projectWiseResource
								.doubleValue("PriceExternal");
					}
					resourceDoc.setValue("CurrentAssessableCost", array[0]
							* extPrice);
				}
				// now put document link to collectionDocument
				DocumentLink resLink = new DocumentLink(resourceDoc);
				// The caption shows assessable and estimated hours with two decimals, e.g. "Name
				// 5.50 h | 8.00 h".
				String caption = application.getCaption(resLink, false);
				caption = caption
						+ " "
						+ StringUtils.printPrecision(array[0], 2)
						+ " h | "
						+ StringUtils.printPrecision(array[1], 2)
						+ " h";
				resLink.setCaption(caption);
				selection.addDocumentLink(resLink);
			}
		}

		// The map iterates in hash order, so the selection is sorted before it is returned to give
		// a stable order.
		selection.getCollection().sort(application);
		return selection;
	}


	/**
	 * Collects all tickets with status 3, 5, 6, Ready for Invoicing and no
	 * invoiceheader.
	 */
	public static CollectionDocument showInvoiceableTickets(
			Document invoiceHeader) {

		Application application = invoiceHeader.getApplication();

		CollectionDocument selection = new CollectionDocument(application, application.getCaption(
				"Document", "AddInvoiceTickets"), false);

		Document project = null;
		try {
			// Any failure while following the project link is logged and treated like a missing
			// project.
			project = invoiceHeader.followLink("Project", false);
		} catch (Exception e) {
			application.log(e);
		}

		// Without a project there is no customer to match, so an empty selection is returned.
		if (project == null) {
			return selection;
		}
		else {
			Query query = Query.create(false, "Ticket");
			query.add(Query.exp("Customer", "=", project
					.getValue("Customer")));
			// Ticket has no invoice header
			query.add(Query.exp("InvoiceHeader", "=", new Value(
					(byte) 8)));

			Collection<String> states = new ArrayList<String>();
			states.add("03");
			states.add("05");
			states.add("06");
			states.add("Ready for invoicing");

			Collection<QueryExpression> stateExp = new ArrayList<QueryExpression>();

			for (String state : states) {
				stateExp.add(Query.exp("Status", "=",	new Value(state)));
			}

			// The state expressions are combined with OR, so a ticket matches if it has any one of
			// the listed states.
			query.add(Query.or(stateExp));

			CollectionDocument queryResult = application.perform(query);

			for (Document document : queryResult) {
				selection.addDocument(document);
			}
		}

		return selection;
	}


	/**
	 * Shows all Anticipated Invoices that are open (not CashUp) <br>
	 * The anticipated invoices will be filtered according to the period in which
	 * an invoice is placed
	 */
	public static CollectionDocument showInvoiceableAnticipatedInvoices(
			Document invoiceHeader) {

		// A null header gives null instead of an empty selection; callers have to handle both
		// cases.
		if( invoiceHeader==null ) return null;
		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		QueryExpression queryExpression3 = null;
		QueryExpression queryExpression4 = null;

		// add date selection date boundaries if necessary
		if (start != null) {
			// Type 5 is used with the start date and type 3 with the end date; either bound is
			// added only when it is set, so a missing bound leaves that side open.
			queryExpression3 = new QueryExpression("Date",
					(byte) 5, new Value(start));
		}
		if (end != null) {
			queryExpression4 = new QueryExpression("Date",
					(byte) 3, new Value(end));
		}

		queryExpressions.addElement(queryExpression1);
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		if (queryExpression4 != null) {
			queryExpressions.addElement(queryExpression4);
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection anticipated invoices recursive

		CollectionDocument anticipatedInvoices = projectUtil
				.getActualOfType(true, true,
						"AnticipatedInvoice", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of anticipated invoices
		anticipatedInvoices.getCollection().sort(application);

		CollectionDocument showAnticipatedInvoices = new CollectionDocument(
				application, application.getCaption("Document", "AddInvoiceDirectCosts"), false);

		for (int i = 0; i < anticipatedInvoices.getDocumentCount(); i++) {
			DocumentLink link = anticipatedInvoices.getDocumentLink(i);
			link.setAccessControl(false);
			try {
				// Each anticipated invoice is loaded again to read its amount for the caption;
				// unreadable ones are left out of the selection.
				Document ai = application.getDocument(link, false);
				if (ai != null) {
					String amount = StringUtils.printPrecision(ai
							.doubleValue("Amount"), 2);
					String caption = application.getCaption(link, false) + " " + amount;
					link.setCaption(caption);
					showAnticipatedInvoices.addDocumentLink(link);
				}
			}
			catch ( DatastoreException ex ) {
				application.log(ex);
			}
			catch ( AccessException ax ) {
				// this may happen, if user has no rights to read all anticipated invoices
			}
		}

		// show selection
		showAnticipatedInvoices.setProperty("Entries", "Action_IncludeAnticipatedInvoices",
				new Value("actionEvent:IncludeAnticipatedInvoices"));
		showAnticipatedInvoices.setType("AddInvoice");
		return showAnticipatedInvoices;
	}

	
	/**
	 * Collects all Budgets  
	 */
	public static CollectionDocument showInvoiceableBudgets(
			Document invoiceHeader, boolean deep) {

		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project( project );
		
		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		// create the query expressions
		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		boolean ignoreTimeFrame = false;
		// if we have CashUp
		DocumentTemplate budgetTemplate = application.getTemplate("Budget");
		// CashUp and InvoiceHeader filters are added only when the budget template defines those
		// fields, so the same code works with templates that lack them.
		if( budgetTemplate.hasValue("CashUp") ) {
			QueryExpression qeCashUp = new QueryExpression("CashUp",
					(byte) 0, new Value(false));
			queryExpressions.addElement(qeCashUp);
			// The CashUp field property may turn off date filtering altogether, and its default is
			// false, meaning dates are filtered.
			ignoreTimeFrame = budgetTemplate.getField("CashUp").getProperty("IgnoreTimeFrameIncludeBudgets", new Value(false)).booleanValue();
		}
		// if we have InvoiceHeader
		if( budgetTemplate.hasValue("InvoiceHeader") ) {
			queryExpressions.add( Query.exp( "InvoiceHeader", "=", new Value("") ) );
		}
		// time frame
		if( ignoreTimeFrame==false ) {
			// A budget is chosen when its period overlaps the invoice frame: it contains the
			// start, contains the end, or lies fully inside the frame. With only one bound set, a
			// single open comparison is used.
			if (start != null && end != null) {
				// (A <= begin AND begin <= B)
				// OR (A <= end AND end <= B)
				// OR (begin <= A AND B <= end)
				QueryExpression[] qes1 = new QueryExpression[2];
				QueryExpression[] qes2 = new QueryExpression[2];
				QueryExpression[] qes3 = new QueryExpression[2];
				QueryExpression[] qesCompound = new QueryExpression[3];
				
				qes1[0] = new QueryExpression("DateEnd",
						(byte) 5, new Value(start));
				qes1[1] = new QueryExpression("DateBegin",
						(byte) 3, new Value(start));
				// The flag true joins the two expressions with AND, and the outer compound with
				// false joins the three cases with OR.
				qesCompound[0] = new QueryExpression( true, qes1 );
				
				qes2[0] = new QueryExpression("DateEnd",
						(byte) 5, new Value(end));
				qes2[1] = new QueryExpression("DateBegin",
						(byte) 3, new Value(end));
				qesCompound[1] = new QueryExpression( true, qes2 );
				
				qes3[0] = new QueryExpression("DateEnd",
						(byte) 3, new Value(end));
				qes3[1] = new QueryExpression("DateBegin",
						(byte) 5, new Value(start));
				qesCompound[2] = new QueryExpression( true, qes3 );

				queryExpressions.addElement( new QueryExpression( false, qesCompound ) );
			} else if (start != null) {
				QueryExpression queryExpression = new QueryExpression("DateEnd",
						(byte) 5, new Value(start));
				queryExpressions.addElement(queryExpression);
			} else if (end != null) {
				QueryExpression queryExpression = new QueryExpression("DateBegin",
						(byte) 3, new Value(end));
				queryExpressions.addElement(queryExpression);
			}
		}
			
		Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value( ProjectActivity.PASSIVE.toString() ) );
		queryProjectExpressions.addElement(queryExpression);
		
		// Unlike the other lists, the caller's deep flag decides here whether subprojects are
		// searched.
		CollectionDocument budgets = projectUtil.getActualOfType(deep, true, "Budget", queryProjectExpressions, queryExpressions );
		
		// order the budgets by Project and budget nr.
		Sorting s = new Sorting();
		s.sort("Project", true);
		s.sort("Budget", true);
		// Sorting by project and then by budget number groups the budgets by project.
		budgets.sort( s.getComparator(application) );
		
		CollectionDocument selection = new CollectionDocument( application, application.getCaption("Document", "AddInvoiceBudgets"), false );
		
		for( int i=0; i<budgets.getDocumentCount(); i++ ) {
			Document budget = budgets.getDocument(i);
			// The external budget figure is recalculated with age 0, so the caption shows a fresh
			// value rather than a cached one.
			budget.recalculateFigure("BudgetExtern", new FigureAgeDefinition(0.0), false, true, true);
			DocumentLink budgetLink = budgets.getDocumentLink(i);
			budgetLink.setAccessControl(false);
			String caption = application.getCaption(budgetLink, false) + " " + budget.stringValue("BudgetExtern");
			budgetLink.setCaption(caption);
			selection.addDocumentLink(budgetLink);
		}

		selection.setType("AddInvoice");
		return selection;
	}


	/**
	 * Shows all direct costs that are open (not CashUp) <br>
	 * The direct costs will be filtered according to the period in which an
	 * invoice is placed
	 */
	public static CollectionDocument showInvoiceableDirectCosts(
			Document invoiceHeader) {

		if( invoiceHeader == null ) return null;
		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		QueryExpression queryExpression3 = null;
		QueryExpression queryExpression4 = null;

		// add date selection date boundaries if necessary
		if (start != null) {
			queryExpression3 = new QueryExpression("Date",
					(byte) 5, new Value(start));
		}
		if (end != null) {
			queryExpression4 = new QueryExpression("Date",
					(byte) 3, new Value(end));
		}

		queryExpressions.addElement(queryExpression1);
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		if (queryExpression4 != null) {
			queryExpressions.addElement(queryExpression4);
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection direct costs recursive

		CollectionDocument directCosts = projectUtil.getActualOfType(true, true,
				"DirectCost", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of direct costs
		directCosts.getCollection().sort(application);

		CollectionDocument showDirectCosts = new CollectionDocument(application, application
				.getCaption("Document", "AddInvoiceDirectCosts"), false);

		for (int i = 0; i < directCosts.getDocumentCount(); i++) {
			// Direct costs are read straight from the query result, without switching off access
			// control and without catching read errors as the other lists do.
			Document directCost = directCosts.getDocument(i);
			DocumentLink directCostLink = directCosts.getDocumentLink(i);
			String amount = StringUtils.printPrecision(directCost
					.doubleValue("Amount"), 2);
			String caption = application.getCaption(directCostLink, false) + " " + amount;
			directCostLink.setCaption(caption);
			showDirectCosts.addDocumentLink(directCostLink);
		}

		// show selection
		showDirectCosts.setProperty("Entries", "Action_IncludeDirectCosts",
				new Value("actionEvent:IncludeDirectCosts"));
		showDirectCosts.setType("AddInvoice");
		return showDirectCosts;
	}


	public static CollectionDocument showInvoiceableDrives(
			Document invoiceHeader) {
		// Searches subprojects by default.
		return showInvoiceableDrives(invoiceHeader, true);
	}


	/**
	 * Shows all drives that are open (not cashUp) and can be invoiced according
	 * to the alternative choice of the drive <br>
	 * The drives will be filtered according to the period in which an invoice is
	 * placed
	 */
	public static CollectionDocument showInvoiceableDrives(
			Document invoiceHeader, boolean deep) {

		if( invoiceHeader == null ) return null;
		Application application = invoiceHeader.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		// Only drives whose Travel link is empty (operator byte 8) are offered, so drives that
		// belong to a travel are excluded.
		QueryExpression queryExpression2 = new QueryExpression("Travel",
				(byte) 0, new Value((byte) 8));
		QueryExpression queryExpression3 = null;

		queryExpressions.addElement(queryExpression1);
		queryExpressions.addElement(queryExpression2);

		// add date selection date boundaries if necessary
		if (start != null && end != null) {
			// (A <= begin AND begin <= B)
			// OR (A <= end AND end <= B)
			// OR (begin <= A AND B <= end)
			QueryExpression[] qes1 = new QueryExpression[2];
			QueryExpression[] qes2 = new QueryExpression[2];
			QueryExpression[] qes3 = new QueryExpression[2];
			QueryExpression[] qesCompound = new QueryExpression[3];

			qes1[0] = new QueryExpression("DriveEnd",
					(byte) 5, new Value(start));
			qes1[1] = new QueryExpression("DriveBegin",
					(byte) 3, new Value(start));
			qesCompound[0] = new QueryExpression(true, qes1);

			qes2[0] = new QueryExpression("DriveEnd",
					(byte) 5, new Value(end));
			qes2[1] = new QueryExpression("DriveBegin",
					(byte) 3, new Value(end));
			qesCompound[1] = new QueryExpression(true, qes2);

			qes3[0] = new QueryExpression("DriveEnd",
					(byte) 3, new Value(end));
			qes3[1] = new QueryExpression("DriveBegin",
					(byte) 5, new Value(start));
			qesCompound[2] = new QueryExpression(true, qes3);

			queryExpressions
					.addElement(new QueryExpression(false, qesCompound));
		} else if (start != null) {
			QueryExpression queryExpression = new QueryExpression("DriveEnd",
					(byte) 5, new Value(start));
			queryExpressions.addElement(queryExpression);
		} else if (end != null) {
			QueryExpression queryExpression = new QueryExpression(
					"DriveBegin", (byte) 3,
					new Value(end));
			queryExpressions.addElement(queryExpression);
		}

		// todo vereinheitlichen
		DocumentTemplate driveTemplate = application.getTemplate("Drive");
		// Templates with a ToBeBilled flag filter on that flag, and all others filter on a billing
		// type of "complete".
		if( driveTemplate.hasValue("ToBeBilled") ) {
			queryExpression3 = new QueryExpression("ToBeBilled", (byte) 0, new Value(true));
		} else {
			queryExpression3 = new QueryExpression("TripBillingType",
					(byte) 0, new Value("complete"));
		}
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		
		// Drives that already carry an invoice header are excluded only if the template has that
		// field.
		if( driveTemplate.hasValue("InvoiceHeader") ) {
			queryExpressions.add( Query.exp( "InvoiceHeader", "=", new Value("") ) );
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);	
		// Collection drives recursive

		CollectionDocument drives = projectUtil.getActualOfType(deep, true,
				"Drive", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of drives
		drives.getCollection().sort(application);

		CollectionDocument showDrives = new CollectionDocument(application, application
				.getCaption("Document", "AddInvoiceDrives"), false);

		// get the ProjectControlling preference to find out which costs are not
		// be billed
		// use Collection to make comparison easier with Drive.getCost (which is
		// a
		// collection value as well
		ValueList unproductiveCosts = new ValueListImpl(application);
		// Costs listed as unproductive in the ProjectControlling customization are never offered.
		// Without that customization the list stays empty and no drive is skipped.
		Document projectControllingConfig = projectile
				.getCustomization("ProjectControlling");
		if (projectControllingConfig != null
				&& projectControllingConfig.hasValue("UnproductiveCosts")) {
			unproductiveCosts = projectControllingConfig
					.collectionValue("UnproductiveCosts");
		}

		for (int i = 0; i < drives.getDocumentCount(); i++) {
			Document driveDoc = drives.getDocument(i);
			// The check is only done when both the list and the drive's cost are non empty, so
			// drives without a cost are always kept.
			if (unproductiveCosts.size() > 0 && !driveDoc.getValue("Cost").isNull()) {
				Value costValue = driveDoc.getValue("Cost");
				if (unproductiveCosts.contains(costValue)) {
					continue;
				}
			}

			Drive driveUtil = new Drive(driveDoc);

			// calculate and write the right billing amount into the drive
			// document
			double[] driveCost = driveUtil.driveCost(driveUtil
					.getAlternative());
			driveDoc.setValue("BillingAmount", driveCost[1]);

			// prepare document link for showing as property selection
			DocumentLink driveLink = drives.getDocumentLink(i);
			driveLink.setAccessControl(false);

			String caption = application.getCaption(driveLink, false) + " "
					+ driveDoc.stringValue("BillingAmount");
			driveLink.setCaption(caption);
			showDrives.addDocumentLink(driveLink);
		}

		// show selection
		showDrives.setProperty("Entries", "Action_IncludeDrives", new Value(
				"actionEvent:IncludeDrives"));
		showDrives.setType("AddInvoice");
		return showDrives;
	}


	/**
	 * Calls {@link #showInvoiceableItemSheets(Document, boolean)}
	 * with deep set to true.
	 *
	 * @param invoiceHeader the invoiceHeader
	 */
	public static CollectionDocument showInvoiceableItemSheets(
			Document invoiceHeader) {

		// Searches subprojects by default.
		return showInvoiceableItemSheets(invoiceHeader, true);
	}

    /**
     * Builds the list of item sheets of the header's project that can still be added to the
     * invoice: not cashed up, within the invoice's date frame, not assigned to a header, and not
     * of an unproductive cost. Returns null for a null header.
     */
    public static CollectionDocument showInvoiceableItemSheets( Document invoiceHeader, boolean deep ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project( project );

        // Either bound of the frame may be null; a missing bound adds no date filter.
        DateTime[] timeFrame = getInvoiceDateFrame( invoiceHeader );
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0, new Value(false));
        QueryExpression queryExpression3 = null;
        QueryExpression queryExpression4 = null;
        if ( start != null ) {
            queryExpression3 = new QueryExpression("Date", (byte) 5, new Value(start));
        }
        if ( end != null ) {
            queryExpression4 = new QueryExpression("Date", (byte) 3, new Value(end));
        }

        queryExpressions.addElement(queryExpression1);
        if (queryExpression3 != null)
            queryExpressions.addElement(queryExpression3);
        if (queryExpression4 != null)
            queryExpressions.addElement(queryExpression4);

        DocumentTemplate itemSheetTemplate = application.getTemplate( "ItemSheet" );
        // Only item sheets not yet assigned to an invoice header are listed, when the template has
        // that field.
        if ( itemSheetTemplate.hasValue("InvoiceHeader") ) {
            queryExpressions.add( Query.exp("InvoiceHeader", "=", new Value("")) );
        }
        if ( itemSheetTemplate.hasValue("WarehouseStatus") ) {
            // The two expressions are combined into one group, so sheets with an empty
            // WarehouseStatus are kept as well as any non-cancelled status.
            QueryExpression[] exp = new QueryExpression[2];
            exp[0] = Query.exp( "WarehouseStatus", "!=", new Value( "cancelled" ) );
            exp[1] = Query.exp( "WarehouseStatus", "=", new Value( "" ) );
            queryExpressions.add( new QueryExpression( false, exp ) );
        }

        // Only active projects
        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression =
                new QueryExpression(
                "Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);
        CollectionDocument itemSheets =
                projectUtil.getActualOfType(deep, true, "ItemSheet", queryProjectExpressions, queryExpressions);
        // The source is sorted before copying, so the result keeps that order.
        itemSheets.getCollection().sort( application );

        CollectionDocument showItemSheets = new CollectionDocument(
                application,
                application.getCaption("Document", "AddInvoiceItemSheets"),
                false);

        // if entered at least one unproductive cost, those are removed here
        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if ( projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts") ) {
            unproductiveCosts = projectControllingConfig.collectionValue( "UnproductiveCosts" );
        }

        for ( int i=0; i < itemSheets.getDocumentCount(); i ++ ) {

            Document itemSheetDoc = itemSheets.getDocument(i);

            // if entered at least one unproductive cost, those are removed here
            if (!(unproductiveCosts.size() > 0 && !itemSheetDoc.getValue("Cost").isNull())
                || !unproductiveCosts.contains(itemSheetDoc.getValue("Cost"))) {

                DocumentLink itemSheetLink = itemSheets.getDocumentLink(i);
                // Access control is turned off on the link so that its caption can be read and
                // shown.
                itemSheetLink.setAccessControl(false);

                // The remaining amount is AmountTotal minus what was already billed. For example,
                // 500.00 with 200.00 billed gives 300.00.
                double amount = itemSheetDoc.doubleValue("AmountTotal");
                if (itemSheetDoc.hasValue("BilledAmount")) {
                    amount -= itemSheetDoc.doubleValue("BilledAmount");
                }
                if (itemSheetDoc.hasValue("CurrentAssessableCost")) {
                    // The remaining amount is written into the document as well as shown in the
                    // caption.
                    itemSheetDoc.setValue("CurrentAssessableCost", amount);
                }
                String amountStr = StringUtils.printPrecision(amount, 2);

                // The caption ends with the amount printed to two decimals, for example "Sheet 42
                // 300.00".
                String caption = application.getCaption( itemSheetLink, false ) + " " + amountStr;

                 itemSheetLink.setCaption( caption );
                showItemSheets.addDocumentLink(itemSheetLink);
            }

        }

        showItemSheets.setProperty(
                "Entries",
                "Action_IncludeItemSheets",
                new Value("actionEvent:IncludeItemSheets"));
        showItemSheets.setType("AddInvoice");

        return showItemSheets;
    }


    /**
     * Shorthand for a deep query that applies every filter.
     */
    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, true, false, false, false );
    }


    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, deep, false, false, false );
    }


    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep,
                                                                         boolean ignoreCheckState,
                                                                         boolean ignoreToBeBilled ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, deep, ignoreCheckState, ignoreToBeBilled, false );
    }


    /**
     * Lists the foreign invoice lines of the project that can be billed on this invoice header.
     * The three ignore flags relax the check-state, ToBeBilled and BILLED-status rules. Returns
     * null for a null header.
     */
    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep,
                                                                         boolean ignoreCheckState,
                                                                         boolean ignoreToBeBilled,
                                                                         boolean ignoreBilledStatus ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        boolean useForeignInvoiceHours = projectile.getSettings().getIncludeJobHoursFromForeignInvoiceLine();
        // Job hours are only used for deep queries:
        if ( !deep ) useForeignInvoiceHours = false;

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project( project );

        DateTime[] timeFrame = getInvoiceDateFrame( invoiceHeader );
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Only load the foreign invoice which is not billed yet
        Vector queryExpressions = new Vector();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0, new Value(false));

        queryExpressions.addElement(queryExpression1);

        // Only active projects
        Vector queryProjectExpressions = new Vector();

        // Activity filter can be configured:
        DocumentTemplate forTemplate = application.getTemplate( "ForeignInvoiceLine" );
        // The template's ActiveOnly property on the Project field chooses between a strict
        // active-only filter and a looser filter on the passive value.
        Value prop = forTemplate.getField("Project").getProperty("ActiveOnly");
        if ( prop != null && !prop.isNull() && prop.booleanValue() ) {
            QueryExpression exp =
                    new QueryExpression(
                            "Active",
                            (byte) 0,
                            new Value(ProjectActivity.ACTIVE.toString()));
            queryProjectExpressions.addElement(exp);
        } else {
            QueryExpression exp =
                    new QueryExpression(
                            "Active",
                            (byte) 1,
                            new Value(ProjectActivity.PASSIVE.toString()));
            queryProjectExpressions.addElement(exp);
        }

        QueryExpression queryExpression5 = null;
        // The ToBeBilled filter is added only when the template has the field and the caller has
        // not asked to ignore it.
        if ( forTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled ) {
            queryExpression5 = new QueryExpression(
                    "ToBeBilled",
                    (byte) 0,
                    new Value(true));
        }
        if ( queryExpression5 != null ) {
            queryExpressions.addElement(queryExpression5);
        }
        // Extra filters are added only when the receipt-of-goods module is installed.
        if ( application.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ) {
            queryExpressions.add(new QueryExpression("ReceiptOfGoodsLines", (byte) 0, new Value( (byte)7 ) ));
            queryExpressions.add(new QueryExpression("ParentLineForReceiptOfGoods", (byte) 0, new Value( (byte)8 ) ));
        }

        // Only lines not yet assigned to an invoice header are listed.
        if ( forTemplate.hasValue("InvoiceHeader") ) {
            queryExpressions.add( Query.exp("InvoiceHeader", "=", new Value("")) );
        }

        CollectionDocument foreignInvoiceLines =
                projectUtil.getActualOfType(
                        deep, true,
                        "ForeignInvoiceLine",
                        queryProjectExpressions,
                        queryExpressions );
        CollectionDocument showForeignInvoiceLines = new CollectionDocument(
                application,
                application.getCaption("Document", "AddInvoiceForeignInvoiceLines"),
                false);

        // if entered at least one unproductive cost, those are removed here
        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if ( projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts") ) {
            unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
        }

        // now check if the foreign invoice line is 'billed' and its time is
        // in the time frame
        for ( int i=0; i < foreignInvoiceLines.getDocumentCount(); i ++ ) {
            // if entered at least one unproductive cost, those are removed here
            if (!(unproductiveCosts.size() > 0 && !foreignInvoiceLines.getDocument(i).getValue("Cost").isNull())
                || !unproductiveCosts.contains(foreignInvoiceLines.getDocument(i).getValue("Cost"))) {

                DocumentLink foreignInvoiceLineLink = foreignInvoiceLines.getDocumentLink(i);
                foreignInvoiceLineLink.setAccessControl(false);

                Document foreignInvoiceLine = foreignInvoiceLines.getDocument(i);
                Document foreignInvoice = null;
                // A datastore or access failure is logged and leaves foreignInvoice null, which
                // drops the line below.
                try {
                    if ( foreignInvoiceLine.hasValue("Invoice") && !foreignInvoiceLine.getValue("Invoice").isNull() ) {
                        DocumentLink link = foreignInvoiceLine.documentLinkValue("Invoice");
                        link.setAccessControl(false);
                        foreignInvoice = application.getDocument(link);
                    }
                } catch (DatastoreException ex1) {
                    application.log(ex1);
                } catch (AccessException ex1) {
                    application.log(ex1);
                }

                // Had the invoice line a reference to an invoice?
                if (foreignInvoice != null && foreignInvoice.hasValue("InvoiceStatus") && !foreignInvoice.getValue("InvoiceStatus").isNull()) {
                    String status = foreignInvoice.stringValue("InvoiceStatus");

                    // Only invoices in BILLED status qualify; NO_INVOICE qualifies only when
                    // ignoreBilledStatus is set.
                    if ( status.equals( InvoiceStatus.BILLED.toString() ) ||
                            ( ignoreBilledStatus && status.equals( InvoiceStatus.NO_INVOICE.toString() ) ) ) {
                        boolean takeForeignInvoice = false;

                        DateTime forStart = null;
                        DateTime forEnd = null;
                        DateTime forDate = null;

                        forStart = foreignInvoice.dateValue("DateBegin");
                        forEnd = foreignInvoice.dateValue("DateEnd");
                        forDate = foreignInvoice.dateValue("InvoiceDate");

                        // The branches are tried in order, so a foreign invoice with both
                        // DateBegin and DateEnd is judged by its period and never by InvoiceDate;
                        // InvoiceDate is only consulted when the period is incomplete.
                        if (start == null && end == null) {
                            // no frame at all
                            takeForeignInvoice = true;
                        } else if (forStart == null && forEnd == null && forDate == null) {
                            // no date information available in the for inv => take it
                            takeForeignInvoice = true;
                        } else if ( (forStart != null && forEnd != null) ) {
                            // date information in the for inv => compare with frame

                            if (start != null && end != null) {
                                // Overlap?
                                TimePeriod invPeriod = new TimePeriod(start, end);
                                TimePeriod forPeriod = new TimePeriod(forStart, forEnd);
                                if (invPeriod.overlaps(forPeriod)) takeForeignInvoice = true;
                            } else if (end != null) {
                                if ( forStart.compare( end ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }

                            // Fallback that widens the frame: an invoice whose period started on
                            // or before the frame's start, or on or before its end, is taken even
                            // without an overlap.
                            if ( !takeForeignInvoice && projectile.getDefault().getShowForeignInvoiceLineTillIsIncluded() ) {
                                // Take it when its start lies before the frame's start or end
                                if ( start != null &&
                                        forStart.compare( start ) <= 0 ) {
                                    takeForeignInvoice = true;
                                } else if ( end != null &&
                                        forStart.compare( end ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }
                        } else if ( forDate != null ) {
                            // date information in the for inv => compare with frame
                            if ( start != null && end != null ) {
                                // Both bounds are inclusive: an InvoiceDate equal to start or end
                                // is inside the frame.
                                if ( start.compare( forDate ) <= 0 &&
                                        end.compare( forDate ) >= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            } else if ( start != null ) {
                                if ( start.compare( forDate ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            } else if ( end != null ) {
                                if ( end.compare( forDate ) >= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }

                        }

                        // For deep queries with job hours enabled, a line linked to a Job is
                        // billed through its hours, so it is excluded here to avoid billing it
                        // twice. This runs after the date check, so only lines that passed it are
                        // affected.
                        if (useForeignInvoiceHours && foreignInvoiceLine.hasValue("Job") && !foreignInvoiceLine.getValue("Job").isNull() && takeForeignInvoice) {
                            // Hours are used, so don't handle the billing amount here:
                            takeForeignInvoice = false;
                        }

                        // AmountInternal is the default; a non-null BillAmount overrides it, and a
                        // selling price from the Item overrides both.
                        Value billAmount = foreignInvoiceLine.getValue("AmountInternal");
                        if ( foreignInvoiceLine.hasValue("BillAmount") && !foreignInvoiceLine.getValue("BillAmount").isNull() ) {
                            billAmount = foreignInvoiceLine.getValue("BillAmount");
                        }
                        if ( !foreignInvoiceLine.getValue("Item").isNull() ) {
                            Value useSellingPrice = foreignInvoiceLine.getProperty( "Item", "UseSellingPrice" );
                            if (useSellingPrice != null && !useSellingPrice.isNull() && useSellingPrice.booleanValue() ) {
                                // Use selling price from item:
                                try {
                                    DocumentLink itemLink = foreignInvoiceLine.documentLinkValue("Item");
                                    itemLink.setAccessControl(false);
                                    Document item = application.getDocument(itemLink);

                                    // Get the current selling price:
                                    DateTime date = application.getLocalTime().now();
                                    // Use the Invoice Date if present:
                                    if ( !foreignInvoiceLine.getValue("Invoice").isNull()
                                            && foreignInvoice != null
                                            && !foreignInvoice.getValue("InvoiceDate").isNull() ) {
                                        date = foreignInvoice.dateValue("InvoiceDate");
                                    }
                                    double number = foreignInvoiceLine.doubleValue("NumberItemDbl");
                                    Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );
                                    // For example, 3 units at a selling price of 12.50 give a bill
                                    // amount of 37.50.
                                    billAmount = new Value( number * ipu.getSellingPrice() );
                                } catch (Exception ex) {
                                    application.log( ex );
                                    // ...and take the normal amount then:
                                }
                            }
                        }

                        if ( foreignInvoiceLine.hasValue( "CurrentAssessableCost" ) ) {
                            // Set first so CurrentAssessableCost always holds the bill amount; the
                            // hours block below may overwrite it with hours times the job's
                            // external price.
                            foreignInvoiceLine.setValue( "CurrentAssessableCost", billAmount );

                            // Calculate the hour billing amount for setting the current assessable cost for invoices
                            ValueList jobs = new ValueListImpl(application);
                            double hours = 0.0;
                            if (foreignInvoiceLine.hasValue("Jobs") && foreignInvoiceLine.hasValue("Hours")) {
                                Value visible = foreignInvoiceLine.getProperty("Jobs", "Visible");
                                if (visible == null || visible.booleanValue()) {
                                    jobs = foreignInvoiceLine.collectionValue("Jobs");
                                    hours = foreignInvoiceLine.doubleValue("Hours");
                                }
                            }
                            // A single Job is appended after any Jobs list, so it only becomes the
                            // priced job when the list is empty or hidden; the Hours value is the
                            // same field either way.
                            if (foreignInvoiceLine.hasValue("Job") && foreignInvoiceLine.hasValue("Hours")) {
                                Value visible = foreignInvoiceLine.getProperty("Job", "Visible");
                                if ( (visible == null || visible.booleanValue()) && !foreignInvoiceLine.getValue("Job").isNull()) {
                                    jobs.add(foreignInvoiceLine.getValue("Job"));
                                    hours = foreignInvoiceLine.doubleValue("Hours");
                                }
                            }

                            // Only the first job is used:
                            if ( jobs.size() > 0 && hours > 0.0 ) {

                                Document jobDoc = null;

                                try {
                                    DocumentLink jobLink = jobs.get(0).documentLinkValue();
                                    jobLink.setAccessControl(false);
                                    jobDoc = application.getDocument(jobLink);
                                    if ( jobDoc != null ) {
                                        // Selling price of the job
                                        ComputationCache recalculateCache = ComputationCache.getInstance( application );
                                        // The job is priced at the current time, not at the
                                        // invoice date used for the item price.
                                        double externalPrice =
                                                ExternalJobPricing.getExternalPrice( jobDoc,
                                                projectile.getSettings(),
                                                application.getLocalTime().now(),
                                                recalculateCache,
                                                false );
                                        foreignInvoiceLine.setValue( "CurrentAssessableCost", hours * externalPrice );
                                    }
                                } catch ( DatastoreException ex ) {
                                    application.log( ex );
                                } catch ( AccessException ex ) {
                                }
                            }
                        }

                        // Should there even foreign invoices included that are zero?
                        if (!projectile.getSettings().getIncludeFILWhenCurrentAssessableCostLargerNull()
                                || foreignInvoiceLine.doubleValue("CurrentAssessableCost") != 0.0) {
                            // Also only show them if marked for billing:
                            Document projectileConfig = projectile.getCustomization("Projectile");
                            // With ignoreCheckState set, neither the checked-state nor the
                            // CanBeBilled rule applies and the date decision stands.
                            if ( !ignoreCheckState ) {
                                if (takeForeignInvoice) {

                                    if (projectileConfig != null && projectileConfig.hasValue("IncludeOnlyCheckedForeignInvoiceLines")) {
                                        if (projectileConfig.booleanValue("IncludeOnlyCheckedForeignInvoiceLines")) {
                                            // Only checked FIL should appear in the list:
                                            if (foreignInvoiceLine.hasValue("DocumentChecked")) {
                                                if (!foreignInvoiceLine.getValue("DocumentChecked").isNull() && foreignInvoiceLine.stringValue("DocumentChecked").equals(DocumentStatus.CHECKED_AND_CONFIRMED.getName())) {
                                                    takeForeignInvoice = true;
                                                } else {
                                                    takeForeignInvoice = false;
                                                }
                                            }
                                        }
                                    }

                                    // CanBeBilled is checked last, so it vetoes a line even when
                                    // it is checked and confirmed.
                                    if ( foreignInvoiceLine.hasValue("CanBeBilled") && !foreignInvoiceLine.booleanValue("CanBeBilled") ) {
                                        // This is not billable so don't take it:
                                        takeForeignInvoice = false;
                                    }
                                }

                            }
                            if (takeForeignInvoice) {
                                // A 'DescriptionBill' in the FIL replaces the 'Description' as descriptive field:
                                if ( foreignInvoiceLine.hasValue( "DescriptionBill" ) &&
                                        !foreignInvoiceLine.getValue( "DescriptionBill" ).isNull() ) {
                                    // Switching the Descriptive flag makes DescriptionBill the
                                    // field used by the descriptive sorting applied to the result
                                    // list.
                                    foreignInvoiceLine.setProperty( "Description", "Descriptive", new Value( "0" ) );
                                    foreignInvoiceLine.setProperty( "DescriptionBill", "Descriptive", new Value( "1" ) );
                                }

                                String caption = application.getCaption(foreignInvoiceLineLink, false) + " " + StringUtils.printPrecision(billAmount.doubleValue(), 2);

                                foreignInvoiceLineLink.setCaption(caption);

                                showForeignInvoiceLines.addDocumentLink(foreignInvoiceLineLink);
                            }
                        }
                    }
                }
            }
        }

        // Sorting runs after the Descriptive flags are set, so lines with a DescriptionBill sort
        // by it.
        showForeignInvoiceLines.sort( application.getDescriptiveSorting() );

        showForeignInvoiceLines.setProperty("Entries", "Action_IncludeForeignInvoices", new Value("actionEvent:IncludeForeignInvoices"));
        showForeignInvoiceLines.setType("AddInvoice");

        return showForeignInvoiceLines;
    }


    /**
     * Lists the fixed-price subprojects under the header's project that are not passive and have
     * no invoice line on a non-cancelled invoice. Returns null for a null header.
     */
    public static CollectionDocument showFixPriceProjects( Document invoiceHeader ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();

        ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
        Collection passiveStates = projectWorkflowConfig.getPassiveStates();

        Query query = new Query();
        query.setDocumentType( "Project" );
        query.setAccessControl( false );
        query.add( Query.exp( "TopProject", "=", new Value( project.createDocumentLink() ) ) );
        // Excludes the project itself, which shares the same TopProject.
        query.add( Query.exp( "Project", "!=", project.getValue("Project") ) );
        query.add( Query.exp( "TypeCommision", "=", new Value("Festpreis") ) );
        // one "!=" expression per passive state
        QueryExpression[] passiveExp = new QueryExpression[passiveStates.size()];
        int expIndex = 0;
        Iterator iterator = passiveStates.iterator();
        while ( iterator.hasNext() ) {
            passiveExp[expIndex] =
                    new QueryExpression(Query.exp("Active", "!=", (Value)iterator.next()));
            expIndex++;
        }
        query.add( new QueryExpression(true, passiveExp) );

        CollectionDocument fixPriceSubprojects = application.performQuery( query );
        fixPriceSubprojects.getCollection().sort( application );

        CollectionDocument showFixPriceSubprojects =
                new CollectionDocument( application,
                                        application.getCaption( "Document", "AddFixPriceSubprojects" ),
                                        false);

        // keep only subprojects without a non-cancelled invoice line
        CollectionDocument temp = new CollectionDocument( application, false );
        for ( int i=0; i<fixPriceSubprojects.getDocumentCount(); i++ ) {
            DocumentLink fixPriceSubprojectsLink = fixPriceSubprojects.getDocumentLink( i );
            Query q = new Query();
            q.setDocumentType( "InvoiceLine" );
            q.setAccessControl( false );
            q.add( Query.exp( "Source", "=", new Value( fixPriceSubprojectsLink ) ) );
            q.add( Query.exp( "Invoice", "->", "InvoiceHeader" ) );
            // A subproject already on a cancelled invoice counts as not invoiced and is offered
            // again.
            q.add( Query.exp( "InvoiceHeader.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) );
            CollectionDocument result = application.performQuery( q );
            if ( result.getDocumentCount() < 1 ) {
                temp.addDocument( fixPriceSubprojects.getDocument( i ) );
            }
        }

        for ( int i=0; i<temp.getDocumentCount(); i++ ) {
            DocumentLink fixPriceSubprojectsLink = temp.getDocumentLink( i );
            // The caption shows the subproject's fixed price to two decimals.
            double fixedPrice = Project.getProjectFixPrice( temp.getDocument(i) );
            fixPriceSubprojectsLink.setAccessControl(false);

            String amount = StringUtils.printPrecision( fixedPrice, 2 );

            String caption = application.getCaption( fixPriceSubprojectsLink, false ) + " " + amount;

            fixPriceSubprojectsLink.setCaption( caption );

            showFixPriceSubprojects.addDocumentLink( fixPriceSubprojectsLink );
        }

        showFixPriceSubprojects.setProperty( "Entries", "Action_IncludeFixPriceSubprojects", new Value("actionEvent:IncludeFixPriceSubprojects") );
        showFixPriceSubprojects.setType( "AddInvoice" );

        return showFixPriceSubprojects;
    }


	/**
	 * Returns the <code>ReceiptOfGoodsLines</code> that may be invoiced
	 * subordinated in the project
	 * 
	 * @param invoiceHeader
	 *          an <code>InvoiceHeader</code> document
	 * @param deep
	 *          iff true the sub-projects' receipt of goods lines are included
	 *          also
	 * @return invoiceable <code>ReceiptOfGoodsLine</code> documents
	 */
	public static CollectionDocument showInvoiceableReceiptOfGoodsLines(
			Document invoiceHeader, boolean deep) {
		if (invoiceHeader == null)
			return null;
		Application application = invoiceHeader.getApplication();
		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);
		// getting the DateFrame of the Invoive
		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector queryExpressions = new Vector();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		queryExpressions.addElement(queryExpression1);

		queryExpressions.add(Query.exp("ReceiptOfGoodsLine.ReceiptOfGoods", "->",
				"ReceiptOfGoodsHeader"));
		queryExpressions.add(new QueryExpression("ReceiptOfGoodsHeader."
				+ "ReceiptOfGoodsStatus", (byte) 0, new Value(
				ReceiptOfGoodsStatus.INCLUDED.toString())));

		Vector queryProjectExpressions = new Vector();

		DocumentTemplate roglTemplate = application.getTemplate("ReceiptOfGoodsLine");
		Value prop = roglTemplate.getField("Project").getProperty("ActiveOnly");
		// When the template field's ActiveOnly property is true, only projects whose Active equals
		// ACTIVE are searched. Otherwise every project is searched unless its Active is PASSIVE,
		// using operator 1 instead of 0.
		if (prop != null && !prop.isNull() && prop.booleanValue()) {
			QueryExpression exp = new QueryExpression("Active", (byte) 0,
					new Value(ProjectActivity.ACTIVE.toString()));
			queryProjectExpressions.addElement(exp);
		} else {
			QueryExpression exp = new QueryExpression("Active", (byte) 1,
					new Value(ProjectActivity.PASSIVE.toString()));
			queryProjectExpressions.addElement(exp);
		}

		CollectionDocument rogLines = projectUtil.getActualOfType(deep, true,
				"ReceiptOfGoodsLine", queryProjectExpressions, queryExpressions);

		CollectionDocument showRcptOfGdsLines = new CollectionDocument(application,
				application.getCaption("Document", "AddInvoiceReceiptOfGoodsLines"),
				false);
		for (int i = 0; i < rogLines.getDocumentCount(); i++) {
			DocumentLink roglLink = (DocumentLink) rogLines.getDocumentLink(i);
			roglLink.setAccessControl(false);
			Document rogLine = (Document) rogLines.getDocument(i);
			// getting the ReceiptOfGoodsHeader for the ReceiptOfGoodsLine
			Document rogDoc = null;
			try {
				if (rogLine.hasValue("ReceiptOfGoods")
						&& !rogLine.getValue("ReceiptOfGoods").isNull()) {
					DocumentLink link = rogLine.documentLinkValue("ReceiptOfGoods");
					link.setAccessControl(false);
					rogDoc = application.getDocument(link);
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ex) {
				application.log(ex);
			}
			if (rogDoc != null) {
				boolean takeReceiptOfGoods = false;
				DateTime forStart = null;
				DateTime forEnd = null;
				DateTime forDate = null;
				forStart = rogDoc.dateValue("DateBegin");
				forEnd = rogDoc.dateValue("DateEnd");
				forDate = rogDoc.dateValue("Date");
				// A receipt line is taken when the invoice has no frame at all, or when its
				// receipt header carries no date. Otherwise its period must overlap the frame, or
				// its single Date must fall within the given bounds.
				if (start == null && end == null) {
					takeReceiptOfGoods = true;
				} else if (forStart == null && forEnd == null && forDate == null) {
					takeReceiptOfGoods = true;
				} else {
					if (forStart != null && forEnd != null) {
						if (start != null && end != null) {
							TimePeriod invPeriod = new TimePeriod(start, end);
							TimePeriod forPeriod = new TimePeriod(forStart, forEnd);
							if (invPeriod.overlaps(forPeriod))
								takeReceiptOfGoods = true;
						} else if (end != null) {
							if (forStart.compare(end) <= 0)
								takeReceiptOfGoods = true;
						}
					} else if (forDate != null) {
						if (start != null && end != null) {
							if (start.compare(forDate) <= 0 && end.compare(forDate) >= 0)
								takeReceiptOfGoods = true;
						} else if (start != null) {
							if (start.compare(forDate) <= 0)
								takeReceiptOfGoods = true;
						} else if (end != null) {
							if (end.compare(forDate) >= 0) {
								takeReceiptOfGoods = true;
							}
						}
					}
				}
				// if there is a ForeignInvoiceLine connected, and this
				// ForeignInvoiceLine
				// is already CashUp, we do not take the ReceiptOfGoodsLine
				if (takeReceiptOfGoods && !rogLine.getValue("ForeignInvoiceLine").isNull()) {
					try {
						Document filDoc = rogLine.followLink("ForeignInvoiceLine");
						if (filDoc.getValue("CashUp").booleanValue()) {
							takeReceiptOfGoods = false;
						}
					} catch (DataNotFoundException e) {
						application.log(e);
					} catch (AccessException e) {
						application.log(e);
					}
				}

				if (takeReceiptOfGoods) {
					// The caption shows the line's internal amount after its normal caption, so
					// the entries can be told apart in the selection list.
					String caption = application.getCaption(roglLink, false) + " "
							+ ((DocumentLink) roglLink).getDocument().stringValue("AmountInternal");
					roglLink.setCaption(caption);
					showRcptOfGdsLines.addDocumentLink(roglLink);
				}
			}
		}
		showRcptOfGdsLines.sort(application.getDescriptiveSorting());
		showRcptOfGdsLines.setProperty("Entries", "Action_IncludeReceiptOfGoods",
				new Value("actionEvent:IncludeReceiptOfGoods"));
		showRcptOfGdsLines.setType("AddInvoice");
		return showRcptOfGdsLines;
	}


	/**
	 * Automatically sets the invoice interval from the start of the month of the
	 * project's first activity to the end of the month of its last activity if the
	 * following conditions are fullfilled:
	 * <ul>
	 *   <li>The invoice property <code>PresetInvoiceInterval</code> is set.</li>
	 *   <li>Both DateBegin and DateEnd are undefined.</li>
	 *   <li>Project and BillingPeriod are defined.</li>
	 *   <li>BillingPeriod is <code>Expense</code>.</li>
	 * </ul>
	 * @param invoice the invoice document
	 */
	public static void presetInvoiceInterval(Document invoice) {
		if (invoice != null) {
			Application application = invoice.getApplication();
			Value preset = invoice.getProperty("PresetInvoiceInterval");
			if (preset != null
					&& !preset.isNull()
					&& preset.booleanValue()
					&& invoice.getValue("DateBegin").isNull()
					&& invoice.getValue("DateEnd").isNull()
					&& !invoice.getValue("Project").isNull()
					&& !invoice.getValue("BillingPeriod").isNull()) {

				try {
					Document project =
						invoice.followLink("Project", false);
					String billingPeriod = invoice.stringValue("BillingPeriod");

					if (project != null && billingPeriod.equals("Expense")) {
						DateTime earliest = null;
						DateTime latest = null;
						// The interval starts as {null, null}. expandInterval fills each end from
						// the first dated document it sees, then widens it with each later one.
						DateTime[] interval = new DateTime[] { earliest, latest };
						boolean deep = true;

						// This throwaway invoice is used only to call the showInvoiceable...
						// helpers for the whole project. Its DateBegin and DateEnd are filled with
						// a Value built from (byte) 4 rather than left empty.
						Document dummyInvoice = application.create("InvoiceHeader");
						dummyInvoice.setValue("Project", project.createDocumentLink());
						dummyInvoice.setValue("DateBegin", new Value((byte) 4));
						dummyInvoice.setValue("DateEnd", new Value((byte) 4));

						// When the time bit template has a ToBeBilled field, only time trackings
						// marked to be billed widen the interval. Otherwise null is passed and no
						// such restriction is requested.
						Boolean onlyToBeBilled = null;
						if (application.getTemplate(DocumentType.TIME_BIT)
							.hasValue("ToBeBilled")) {
							onlyToBeBilled = true;
						}

						Project projectUtil = new Project(project);
						CollectionDocument jobs = projectUtil.getJobs(true, false);
						for (int j = 0; j < jobs.getDocumentCount(); j++) {
							Document job = jobs.getDocument(j);
							CollectionDocument tts = BillingUtils.getTimeTrackings(job,
								null,
								null,
								null,
								Boolean.valueOf(false),
								false,
								onlyToBeBilled);
							for (int t = 0; t < tts.getDocumentCount(); t++) {
								Document ttDoc = tts.getDocument(t);
								interval = expandInterval(ttDoc, interval);
							}
						}

						CollectionDocument receipts =
							showInvoiceableReceipts(dummyInvoice, deep);
						for (int r = 0; r < receipts.getDocumentCount(); r++) {
							Document receipt = receipts.getDocument(r);
							interval = expandInterval(receipt, interval);
						}

						CollectionDocument travels = showInvoiceableTravels(
								dummyInvoice, deep);
						for (int t = 0; t < travels.getDocumentCount(); t++) {
							Document travel = travels.getDocument(t);
							interval = expandInterval(travel, interval);
						}

						CollectionDocument drives = showInvoiceableDrives(
								dummyInvoice, deep);
						for (int d = 0; d < drives.getDocumentCount(); d++) {
							Document drive = drives.getDocument(d);
							interval = expandInterval(drive, interval);
						}

						CollectionDocument itemSheets = showInvoiceableItemSheets(
								dummyInvoice, deep);
						for (int i = 0; i < itemSheets.getDocumentCount(); i++) {
							Document itemSheet = itemSheets.getDocument(i);
							interval = expandInterval(itemSheet, interval);
						}

						CollectionDocument foreignInvLines = 
							showInvoiceableForeignInvoiceLines(dummyInvoice, deep);
						for (int f=0; f<foreignInvLines.getDocumentCount(); f++) {
							Document line = foreignInvLines.getDocument(f);
							interval = expandInterval(line, interval);
						}
							
						earliest = null;
						if (interval[0] != null) {
							// The start is copied before being moved back to the first day of the
							// month, so the DateTime held in the interval array is left unchanged.
							earliest = new DateTime(interval[0]);
						}
						if (earliest != null) {
							earliest.set(Calendar.DAY_OF_MONTH, 1);
						}

						latest = null;
						if (interval[1] != null) {
							latest = interval[1];
						}
						if (latest != null) {
							// Moves the end to the last day of its month, e.g. 14 March becomes 1
							// March, then 1 April, then 31 March. This mutates interval[1] in
							// place; unlike the start, no copy is made first.
							latest.set(Calendar.DAY_OF_MONTH, 1);
							latest.add(Calendar.MONTH, 1);
							latest.add(Calendar.DAY_OF_MONTH, -1);
						}

						// The invoice interval is set only when both ends were found. If no time
						// tracking, receipt, travel, drive, item sheet or foreign invoice line
						// carries a date, DateBegin and DateEnd stay empty.
						if (earliest != null && latest != null) {
							invoice.setValue("DateBegin", earliest);
							invoice.setValue("DateEnd", latest);
						}
					}
				}
				catch (Exception ex) {
					application.log(ex);
				}
			}
		}
	}


	public static CollectionDocument getInvoiceableStateProjects(Document document) {
		Application application = document.getApplication();
		CollectionDocument selection = new CollectionDocument(application, 
				application.getCaption("Document", "AddState"), false);
		boolean hoai = false;
		try {

			Document project = null;
			if (document.hasValue("Project")
					&& J.notNull(document.getValue("Project"))) {
				project = document.followLink("Project", false);
			}
			
			if (project != null) {
				if (application.hasModule(HOAIModule.MODULE_NAME)) {
					hoai = true;
				}

				Project projectUtil = new Project(project);
				CollectionDocument projects = projectUtil.getSubprojects(true, false);
				CollectionDocument states = new CollectionDocument(application);
				// The parent project is added last, so its own billable state is offered together
				// with those of its subprojects. With the HOAI module, HOAI projects are left out.
				projects.addDocument(project);
				if (hoai) {
					for (Document listProject : projects) {
						if (HOAIUtils.isHOAIProject(application, listProject) == false) {
							Document state = State.getBillableState(application, listProject);
							if (state != null) {
								states.addDocument(state);
							}
						}
					}
					selection.add(states, false);

				} else {
					for (Document listProject : projects) {
						Document state = State.getBillableState(application, listProject);
						if (state != null) {
							states.addDocument(state);
						}
					}
					selection.add(states, false);
					
				}
			}
		} catch (DataNotFoundException e) {
			application.log(e);
		} catch (AccessException e) {
			application.log(e);
		}
		return selection;
	}


	private static DateTime[] expandInterval(Document document, DateTime[] frame) {
		Application application = document.getApplication();
		
		// initializing local variables with the values of 'frame'
		DateTime localBegin = null;
		if (frame[0] != null) {
			localBegin = new DateTime(frame[0]);
		}

		DateTime localEnd = null;
		if (frame[1] != null) {
			localEnd = new DateTime(frame[1]);
		}
		
		// Documents of any other type pass through with the frame unchanged.
		if (document.getType().equals("Receipt") ||
				document.getType().equals("ItemSheet") ||
				document.getType().equals(DocumentType.TIME_TRACKING_DONE)) {
			DateTime date = null;
			if (!document.getValue("Date").isNull()) {
				date = document.dateValue("Date");
			}
			if (date != null) {
				if (localBegin == null) {
					localBegin = date;
				}
				else if (date.compareTo(localBegin) < 0) {
					localBegin = date;
				}

				if (localEnd == null) {
					localEnd = date;
				}
				else if (localEnd.compareTo(date) < 0) {
					localEnd = date;
				}
			}
		}
		else if  (document.getType().equals("Travel")) {
			DateTime date1 = null;
			if (!document.getValue("TimeBegin").isNull()) {
				date1 = document.dateValue("TimeBegin");
			}
			DateTime date2 = null;
			if (!document.getValue("TimeEnd").isNull()) {
				date2 = document.dateValue("TimeEnd");
			}
			
			if (date1 != null) {
				if (localBegin == null) {
					localBegin = date1;
				}
				else if (date1.compareTo(localBegin) < 0) {
					localBegin = date1;
				}
				// The end is taken from TimeEnd only when TimeBegin is set. If TimeEnd is null it
				// can replace a known end with null, or be compared while null.
				if (localEnd == null) {
					localEnd = date2;
				}
				else if (localEnd.compareTo(date2) < 0) {
					localEnd = date2;
				}
			}
		} 
		else if  (document.getType().equals("Drive")) {
			DateTime date1 = null;
			if (!document.getValue("DriveBegin").isNull()) {
				date1 = document.dateValue("DriveBegin");
			}
			DateTime date2 = null;
			if (!document.getValue("DriveEnd").isNull()) {
				date2 = document.dateValue("DriveEnd");
			}
			
			if (date1 != null) {
				if (localBegin == null) {
					localBegin = date1;
				}
				else if (date1.compareTo(localBegin) < 0) {
					localBegin = date1;
				}
				if (localEnd == null) {
					localEnd = date2;
				}
				else if (localEnd.compareTo(date2) < 0) {
					localEnd = date2;
				}
			}
		}
		else if (document.getType().equals("ForeignInvoiceLine")) {
			// The dates come from the linked foreign invoice, not from the line itself.
			// InvoiceDate stands in for a missing DateBegin or DateEnd, and any failure is only
			// logged, leaving the frame unchanged.
			try {
				Document foreignInvoice = document.followLink("Invoice");
				if (foreignInvoice != null) {
					DateTime date1 = null;
					if (!foreignInvoice.getValue("DateBegin").isNull()) {
						date1 = foreignInvoice.dateValue("DateBegin");
					}
					else {
						date1 = foreignInvoice.dateValue("InvoiceDate");
					}
					DateTime date2 = null;
					if (!foreignInvoice.getValue("DateEnd").isNull()) {
						date2 = foreignInvoice.dateValue("DateEnd");
					}
					else {
						date2 = foreignInvoice.dateValue("InvoiceDate");
					}
					
					if (date1 != null) {
						if (localBegin == null) {
							localBegin = date1;
						}
						else if (date1.compareTo(localBegin) < 0) {
							localBegin = date1;
						}
						if (localEnd == null) {
							localEnd = date2;
						}
						else if (localEnd.compareTo(date2) < 0) {
							localEnd = date2;
						}
					}
				}
			}
			catch (Exception ex) {
				application.log(ex);
			}
		}
		
		DateTime[] result = { localBegin, localEnd };
		return result;
	}

	
	/**
	 * Sets the <code>BillingPeriod</code> of the invoice if the project has an entry in the
	 * field <code>TypeCommision</code>.
	 *
	 * @param invoiceHeader the invoice object.
	 */
	public static void presetBillingPeriod(Document invoiceHeader) {
		Value presetBillingPeriod = invoiceHeader.getProperty("PresetBillingPeriod");
		Application application = invoiceHeader.getApplication();
		Document project = null;
		if (invoiceHeader.hasValue("Project")
			&& !invoiceHeader.getValue("Project").isNull()) {
			DocumentLink projectLink = invoiceHeader.documentLinkValue("Project");
			projectLink.setAccessControl(false);
			try {
				project = (Document)application.getDocument(projectLink);
			}
			catch (AccessException ex) {
				application.log(ex);
			}
			catch (DataNotFoundException ex) {
				application.log(ex);
			}

		}
		// check if possible to preset the BillingPeriod
		if (project != null && presetBillingPeriod != null && presetBillingPeriod.booleanValue()) {
			// check if project has entry in TypeCommision and set BillingPeriod
			if (!project.getValue("TypeCommision").isNull()) {
				// fill the billingPeriod field
				if (project.stringValue("TypeCommision").equals("Festpreis")) {
					ServerCollectionManager collectionManager = Server.getServerCollectionManager();
					ValueList billingCollection = collectionManager.getCollection(application.getClientId(), "Billing");
					// A fixed-price commission maps to Service only when the client's Billing
					// collection has Service but no Fixed. In every other case, Fixed is used even
					// if the collection lacks it.
					if (!billingCollection.contains(new Value("Fixed")) &&
						billingCollection.contains(new Value("Service"))) {
						invoiceHeader.setValue("BillingPeriod", new Value("Service"));
					} else {
						invoiceHeader.setValue("BillingPeriod", new Value("Fixed"));
					}
					// The preset is marked unchanged so it does not count as a user edit.
					invoiceHeader.getValue("BillingPeriod").setUnchanged();
				} // end if project has a fixprice commision
				else { // all other cases Aufwandsabrechnung
					invoiceHeader.setValue("BillingPeriod", new Value("Expense"));
					invoiceHeader.getValue("BillingPeriod").setUnchanged();
				}
			} // end if commision
		}

		// For HOAI projects this overrides every earlier choice with Service, whether or not
		// presetting is enabled. Unlike the other branches, it is not marked unchanged.
		if (application.hasModule(HOAIModule.MODULE_NAME) && HOAIUtils.isHOAIProjectORLinkToProject(invoiceHeader)) {
			invoiceHeader.setValue("BillingPeriod", new Value("Service"));
		} // end if application has HOAI Module
	}

}
