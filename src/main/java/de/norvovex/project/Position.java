package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;

import de.norvovex.modules.datev.DatevEarningsAccounts;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.ilv.ILVUtils;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;
import de.norvovex.projectile.SystemDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A base class for different kinds of positions in invoices (and delivery notes).
 *
 */
public class Position extends ProjectDependantImpl {

    public static final byte JOB = 0;
    public static final byte RECEIPT = 3;
    public static final byte DRIVE = 4;
    public static final byte TRAVEL = 5;
    public static final byte ITEMSHEET = 6;
    public static final byte FOREIGN_INVOICE = 7;
    public static final byte DIRECTCOST = 8;
    public static final byte BUDGET = 9;
    public static final byte RESOURCEUSAGE = 10;
    public static final byte ITEM = 11;
    public static final byte RESOURCE = 12;
    public static final byte PROJECT = 13;
    public static final byte JOB_PLANNED = 14;
    public static final byte ANTICIPATED_INVOICE = 15;
    public static final byte RECEIPT_OF_GOODS_LINE = 16;
    public static final byte PAYMENT_PLAN = 17;
    public static final byte TICKET = 18;
    public static final byte STATE = 19;
    public static final byte FIXPROJECT = 20;

    public Position(Document bobData) {
        super(bobData);
    }


    /******************************************************************************************************************/
    /** Update position for given job and invoice.
     *
     * @param job      Job bob to create position for
     * @param headerDocument Associated header
     */
    protected void addJobPlanData(Document job, Document headerDocument, ComputationCache recalculateCache){
        Application application = bobData.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );

        // Negative assessable time on the job is clamped to 0, so no negative hours reach the
        // line.
        double time = job.doubleValue( "CurrentAssessableTime" );
        if ( time < 0 ){
            time = 0;
        }
        String headerType = headerDocument.getType();
        // The header date chooses which prices apply. Any header that is not an InvoiceHeader is
        // read as a delivery note.
        DateTime date = null;
        if ( headerType.equals( "InvoiceHeader") ){
            //Invoice
            date = headerDocument.dateValue( "InvoiceDate" );
        }
        else {
            // DeliveryNote
            date = headerDocument.dateValue( "DeliveryNoteDate" );
        }

        try {
            Value hourlyPriceInternal = JobPricing.getHourlySalary(application, job, date, recalculateCache, false);

            //Initialize internal cost and external cost with 0
            double internalCost = 0;
            double externalCost = 0;
            double externalCostProjectCurrency = 0;

            // The internal amount is hours times the salary at the header date. For example, 2.5 h
            // × 40 = 100.
            internalCost = time * hourlyPriceInternal.doubleValue();

            String displayName = job.getDisplayName();
            if (config != null) {
                if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                    (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                    displayName = "";
                    if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                        displayName = application.getCaption( "Document", job.getType() ) + " ";
                    }
                    if ((!config.hasValue( "LineWithoutKey" ) || !config.booleanValue( "LineWithoutKey" ))) {
                        displayName += job.getValue( "Job" ) + " ";
                    }
                    if ((config.hasValue( "LineWithOccupation" ) && config.booleanValue( "LineWithOccupation" ))) {
                        if (!job.getValue( "Occupation" ).isNull()) {
                            String occupationKey = null;
                            try {
                                occupationKey = Links.getFirstKey( application, job.documentLinkValue( "Occupation" ) );
                            } catch (DataNotFoundException ex) {
                                application.log( ex );
                            }
                            displayName += occupationKey;
                        }
                    }
                    else if (!job.getValue( "Description" ).isNull()) {
                        displayName += job.getValue( "Description" );
                    }
                }
                if ((config.hasValue( "UseEmployeeInInvoiceLineDescription" )) && (config.booleanValue( "UseEmployeeInInvoiceLineDescription" ))) {
                    DocumentLink employeeLink = null;
                    employeeLink = job.documentLinkValue( "Employee" );
                    if (employeeLink != null) {
                        employeeLink.setAccessControl( false );
                        displayName += "\n" + application.getCaption( employeeLink, true );
                    }
                }
            }
            bobData.getValue( "Hours" ).setValue( time );
            bobData.getValue( "Source" ).setValue( new DocumentLink( job ) );
            bobData.getValue( "Description" ).setValue( displayName );
            if (bobData.hasValue( "InitialHours" )){
                bobData.getValue( "InitialHours" ).setValue( time );
            }

            bobData.getValue( "AmountInternal" ).setValue( internalCost );
            if (bobData.hasValue( "AmountExternal2" )){
                bobData.setValue( "AmountExternal2", Value.round(externalCostProjectCurrency, 2) );
            }

            Document agendaConfig = projectile.getCustomization( "Agenda" );
            String konto = "3107";
            Document fundingConfig = projectile.getCustomization( "Funding" );
            String cost = "0831";
            ConfigDocument configDocument = projectile.getConfig();

            if ((agendaConfig != null) && (agendaConfig.hasValue( "STANDARD_KONTO" ))) {
                konto = agendaConfig.stringValue( "STANDARD_KONTO" );
                bobData.getValue( "Cost" ).setValue( new DocumentLink( "Default", "Cost", new Value( konto )) );
            }
            else if ((fundingConfig != null) && (fundingConfig.hasValue( "Standard_Kostenart" ))) {
                cost = fundingConfig.stringValue( "Standard_Kostenart" );
                DocumentLink costLink = new DocumentLink( "Default", "Cost", new Value( cost ));
                try {
                    costLink.setAccessControl( false );
                    application.getDocument( costLink );
                } catch (DatastoreException ex) {
                    application.handleException( ex );
                } catch (AccessException ex) {
                    application.handleException( ex );
                }
                bobData.getValue( "Cost" ).setValue( costLink );
            } else if( configDocument.getStandardJobCost() != null){
                bobData.setValue( "Cost", configDocument.getStandardJobCost() );
            }
            else {
                bobData.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
            }

            //setting external price per hour

            double[] costs = ExternalJobPricing.getExternalPriceArray( job, projectile.getSettings(), date, date, recalculateCache, false );
            double hourlyPriceExternal = costs[0];
            double hourlyPriceExternalProjectCurrency = costs[1];

            double unitPrice = hourlyPriceExternal;
            double unitPrice2 = hourlyPriceExternalProjectCurrency;

            // AmountExternal is read before storeOriginalValues runs below, so the unit price is
            // derived from the line's previous external amount.
            double extPrice = bobData.doubleValue( "AmountExternal" );
            // With zero time the external job prices from the pricing call are kept as unit
            // prices.
            if (time != 0){
                unitPrice = extPrice / time;
                unitPrice2 = externalCostProjectCurrency / time;
            }

            bobData.setValue( "UnitPrice", unitPrice );

            if( bobData.hasValue( "UnitPrice2" ) ){
                bobData.setValue( "UnitPrice2", unitPrice2 );
            }

            storeOriginalValues( bobData, Value.round( externalCost, 2 ), time, unitPrice );

            //daily price for external pricing models
            if( bobData.hasValue( "DailyPrice" ) && application.hasModule( ExternalDayRateModule.MODULE_NAME ) ){
                bobData.setValue( "DailyPrice", job.doubleValue( "ExternalDayRate" ) );
            }

        } catch (DatastoreException ex) {
            application.handleException( ex );
        }

        //cost by job
        if( config.hasValue( "CostByJob") && !config.getValue( "CostByJob" ).isNull() ){
            bobData.setValue( "Cost", config.getValue( "CostByJob" ) );
        }

    }



    /******************************************************************************************************************/
    /** Creates Collection of new InvoiceLine Documents for given job and invoice.
     *
     * @param job      Job bob to create invline for
     * @param headerDocument Associated invoice
     */
    public static CollectionDocument addJobData(Document job, Document headerDocument, ComputationCache recalculateCache){
        // Delegates with time mode 0 and no confirmation line.
        return addJobData(job, headerDocument, recalculateCache, InvoiceHeader.ALL_TIME );
    }

    public static CollectionDocument addJobData(Document job, Document headerDocument, ComputationCache recalculateCache, byte timeMode){
        return addJobData(job, headerDocument, recalculateCache, timeMode, null );
    }

    /** Update position for given job and invoice.
     *
     * @param job      Job bob to create position for
     * @param headerDocument Associated header
     */
    public static CollectionDocument addJobData(Document job, Document headerDocument, ComputationCache recalculateCache, byte timeMode, DocumentLink confirmationLine){

        Application application = job.getApplication();
        CollectionDocument lines = new CollectionDocument( application );

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        boolean useForeignInvoiceHours = projectile.getSettings().getIncludeJobHoursFromForeignInvoiceLine();

        String headerType = headerDocument.getType();
        Document config = projectile.getCustomization( "Projectile" );
        boolean allowOverbilling = projectile.getSettings().getAllowOverBilling();
        boolean roundTimesToBeBilled = projectile.getSettings().getRoundTimesToBeBilled();
        boolean calculateWithManDays = projectile.getSettings().getCalculateWithManDays();
        boolean roundCostsToBeBilled = projectile.getSettings().getRoundCostsToBeBilled();
        boolean timesIncludedForOneCustomer = false;
        boolean includeOnlyCheckedTimes = projectile.getSettings().getIncludeOnlyCheckedTimes();
        boolean takePriceFromPeriodOccupation = false;
        Boolean onlyToBeBilled = null;


        // onlyToBeBilled stays null unless the time-bit template has a ToBeBilled field. It is
        // passed on to BillingUtils unchanged.
        if( application.getTemplate( DocumentType.TIME_BIT).hasValue( "ToBeBilled" ) ){
             onlyToBeBilled = true;
        }

        if(headerDocument.hasValue( "TakePriceFromPeriodOccupation" )){
            takePriceFromPeriodOccupation = headerDocument.booleanValue( "TakePriceFromPeriodOccupation" );
        }

        DocumentLink customerForTimes = null;

        if( job.hasValue( "TimeBilledForCustomer" ) && !job.getValue( "TimeBilledForCustomer" ).isNull() ){
            customerForTimes = job.documentLinkValue( "TimeBilledForCustomer" );
            timesIncludedForOneCustomer = true;
        }

        DateTime date = null;
        if ( headerType.equals( "InvoiceHeader") ){
            //Invoice
            date = headerDocument.dateValue( "InvoiceDate" );
        }
        else {
            // DeliveryNote
            date = headerDocument.dateValue( "DeliveryNoteDate" );
        }

        Value hourlyPriceInternal = new Value( 0.0 );
        try {
            hourlyPriceInternal = JobPricing.getHourlySalary( application, job, date, recalculateCache, false);
        } catch (DatastoreException ex) {
            application.log( ex );
        }


        boolean ignoreResourceCost = false;
        if( config != null ) {
            if( config.hasValue("BillResourceCostSeparately") && config.booleanValue("BillResourceCostSeparately") == true){
                ignoreResourceCost = true;
            }
        }

        //taking over exchange rate from foreign invoice
        if( (job.hasValue( "DocumentCurrencyRate" )) && (headerDocument != null) && (!headerDocument.getValue( "Rate" ).isNull()) ){
            job.setValue( "DocumentCurrencyRate", headerDocument.getValue( "Rate" ) );
        }

        // If pricing fails, both prices fall back to 0 and the failure is only logged.
        double[] costs = {0,0};
        try {
            costs = ExternalJobPricing.getExternalPriceArray( job , projectile.getSettings(), date, date, recalculateCache, ignoreResourceCost);
        } catch (DatastoreException ex) {
            application.log( ex );
        }

        Map<SimpleCompoundComparable, PositionData> positionGroupMap = new HashMap<SimpleCompoundComparable, PositionData>();


        CollectionDocument jobLines = BillingUtils.getJobLines( headerDocument, job, false );
        // When configured, hours already recorded on foreign invoice lines for this job are billed
        // first, priced at the job's external price at the header date.
        if( useForeignInvoiceHours && (jobLines.getDocumentCount() > 0) ){
            for(int i = 0; i < jobLines.getDocumentCount(); i++){
                Document foreignInvJobLine = jobLines.get(i);

                double temp = foreignInvJobLine.doubleValue( "Hours" );

                double hourlyPriceExternal = costs[0];
                double hourlyPriceExternalProjectCurrency = costs[1];

                double time = temp;
                double externalCost = temp * hourlyPriceExternal;
                double externalCostProjectCurrency = temp * hourlyPriceExternalProjectCurrency;

                // The internal hourly price is overwritten by each foreign-invoice line in turn,
                // so the last line's Price is the one used for every group at line 581.
                hourlyPriceInternal = foreignInvJobLine.getValue( "Price" );

                // Foreign-invoice hours are grouped by external price alone, with no occupation.
                // They merge into any later time-tracking group with the same price and a null
                // occupation.
                SimpleCompoundComparable scc = new SimpleCompoundComparable( hourlyPriceExternal, null );

                PositionData positionData = new PositionData( hourlyPriceExternal, hourlyPriceExternalProjectCurrency, null );

                if( positionGroupMap.containsKey( scc )) {
                    positionData = positionGroupMap.get( scc );
                }

                positionData.addTime( time );
                positionData.addExternalCost(externalCost);
                positionData.addExternalCostProjectCurrency( externalCostProjectCurrency );
                positionData.setfromForeignInvoiceLine( true );
                positionGroupMap.put( scc, positionData );
            }
        }

        Map<Document, Document> projectwiseOccupationsMap = new HashMap<Document, Document>();
        DateTime[] timeFrame =  InvoiceHeader.getInvoiceDateFrame(headerDocument);
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        CollectionDocument tts = BillingUtils.getTimeTrackings(job, null, start, end,
                false, false, onlyToBeBilled, timeMode, confirmationLine);

        Collection<TimeTracking> timeTrackingUtils = TimeTracking.getTimeTrackings(tts);
        for (TimeTracking ttUtil : timeTrackingUtils) {
            Document firstBit = ttUtil.getTimeBit(0);

            //getting ext price
            DateTime ttDate = firstBit.dateValue("Date");

            // Each time tracking is priced at the date of its first bit, while the header date is
            // still passed as the second date.
            double[] prices = {0,0};
            try {
                prices = ExternalJobPricing.getExternalPriceArray( job , projectile.getSettings(), ttDate, date, recalculateCache, ignoreResourceCost);
            } catch (DatastoreException ex) {
                application.log( ex );
            }

            double hourlyPriceExternalTT = prices[0];
            double hourlyPriceExternalTTProjectCurrency = prices[1];

            //iterating over periods
            for (int p=0;p<ttUtil.getPeriodCount();p++){
                Document ttDoc = ttUtil.getTimeBit(p);

                boolean usePeriod = true;
                // When restricted to one customer or to checked times, a period is taken only if
                // it passes at least one active filter and has no invoice yet. Passing either
                // filter is enough.
                if (timesIncludedForOneCustomer || includeOnlyCheckedTimes ){
                    usePeriod = false;
                    if (timesIncludedForOneCustomer){
                        DocumentLink periodCustomer = ttUtil.getCustomer(p);
                        if (periodCustomer != null){
                            // customerForTimes is non-null here, because
                            // timesIncludedForOneCustomer is only set together with it.
                            if (customerForTimes.equals(periodCustomer)){
                                if(ttUtil.getInvoice(p) == null){
                                    usePeriod = true;

                                }
                            }
                        }
                    }
                    if (includeOnlyCheckedTimes){
                        if (ttUtil.getChecked(p)){
                            if(ttUtil.getInvoice(p) == null){
                                usePeriod = true;

                            }
                        }

                    }
                    if (usePeriod){
                        double price = hourlyPriceExternalTT;
                        DocumentLink occupationLink = ttUtil.getOccupation(p);
                        Value groupOccupation = null;
                        // With TakePriceFromPeriodOccupation, a period without an occupation falls
                        // back to the job's occupation, and the price comes from BillingUtils for
                        // that occupation. Without any occupation the job's external price stays
                        // in force.
                        if( takePriceFromPeriodOccupation ){
                            if(occupationLink == null){
                                occupationLink = job.documentLinkValue( "Occupation" );
                            }
                            if( occupationLink != null ){
                                groupOccupation = new Value( occupationLink );
                                price = BillingUtils.getOccupationPrice( application, job, occupationLink, price, projectwiseOccupationsMap );
                            }
                        }

                        // Periods are grouped by the pair of external price and occupation. Each
                        // distinct pair becomes one line, so two occupations at the same price
                        // still produce separate lines.
                        SimpleCompoundComparable scc = new SimpleCompoundComparable( Double.valueOf(price), groupOccupation );
                        PositionData positionData = new PositionData( price, hourlyPriceExternalTTProjectCurrency, groupOccupation );
                        if( positionGroupMap.containsKey( scc )) {

                            positionData = positionGroupMap.get( scc );
                        }

                        double assTime = ttUtil.getAssessableTime( p );

                        // Rounding each period's hours before summing keeps the line total equal
                        // to the sum of the rounded periods. Two decimals are used when rounding
                        // times to be billed, otherwise six in man-day mode.
                        if( roundTimesToBeBilled ){
                            assTime = Value.round( assTime, 2);
                        } else if(calculateWithManDays){
                            assTime = Value.round( assTime, 6);
                        }

                        positionData.addTime( assTime );
                        // In man-day mode no external cost is collected per period, because it is
                        // recomputed from the rounded total time at line 585.
                        if ( !calculateWithManDays ) {
                            if (roundCostsToBeBilled) {
                                positionData.addExternalCost(Value.round((assTime * price), 2));
                                positionData.addExternalCostProjectCurrency(Value.round((assTime * hourlyPriceExternalTTProjectCurrency), 2));
                            } else {
                                positionData.addExternalCost(assTime * price);
                                positionData.addExternalCostProjectCurrency(assTime * hourlyPriceExternalTTProjectCurrency);
                            }
                        }
                        positionData.addPeriod( ttDoc, p );
                        positionGroupMap.put( scc, positionData );

                    }
                }
            }

            // This second pass runs when there is no customer or checked-time restriction and no
            // overbilling, or when overbilling is on and the invoice frame has a start date. The
            // first pass only runs under those restrictions, so the two passes are mutually
            // exclusive.
            if ( ((!timesIncludedForOneCustomer) && (!includeOnlyCheckedTimes) && (!allowOverbilling)) ||
                ( (start != null) && allowOverbilling) ) {


                int periodCount = ttUtil.getPeriodCount();
                int p = 0;
                while (p < periodCount) {
                    Document ttDoc = ttUtil.getTimeBit(p);
                    //Throw out timetracking entries that already were used by job creation for this invoice
                    DocumentLink periodInvoice = ttUtil.getInvoice(p);
                    // Periods already linked to an invoice are skipped, so times are never billed
                    // twice.
                    if (periodInvoice == null) {
                        //Found periods without project invline...

                        double assTime = 0.0;
                        // With includeOnlyCheckedTimes an unchecked period still joins a group,
                        // but with 0 hours. It is also recorded for marking.
                        if (includeOnlyCheckedTimes) {
                            if( ttUtil.getChecked(p) ){
                                assTime = ttUtil.getAssessableTime(p);
                            }

                        } else {
                            assTime = ttUtil.getAssessableTime(p);
                        }
                        if( roundTimesToBeBilled ){
                            assTime = Value.round( assTime, 2);
                        } else if(calculateWithManDays){
                            assTime = Value.round( assTime, 6);
                        }



                        double price = hourlyPriceExternalTT;
                        Value groupOccupationLink = null;
                        DocumentLink occupationLink = ttUtil.getOccupation(p);
                        // Unlike the first pass, the occupation price here is read directly from
                        // the occupation's HourlyPrice. The job price is kept when that field is
                        // null, and any failure is only logged.
                        if( takePriceFromPeriodOccupation && occupationLink != null ){
                            //only take the price from job if no occupation is set
                            try {
                                groupOccupationLink = new Value( occupationLink );
                                occupationLink.setAccessControl( false );
                                Document occupationDoc = application.getDocument( occupationLink );
                                if(occupationDoc != null && !occupationDoc.getValue( "HourlyPrice" ).isNull()){
                                    price = occupationDoc.doubleValue( "HourlyPrice" );
                                }
                            } catch (Exception ex) {
                                application.log( ex );
                            }
                        }
                        SimpleCompoundComparable scc = new SimpleCompoundComparable( Double.valueOf(price), groupOccupationLink );
                        PositionData positionData = new PositionData( price, hourlyPriceExternalTTProjectCurrency, groupOccupationLink );
                        if( positionGroupMap.containsKey( scc )) {
                            positionData = positionGroupMap.get( scc );
                        }
                        positionData.addTime( assTime );
                        if (roundCostsToBeBilled){
                            positionData.addExternalCost( Value.round(assTime * price, 2) );
                            positionData.addExternalCostProjectCurrency( Value.round(assTime * hourlyPriceExternalTTProjectCurrency, 2) );
                        }
                        else{
                            positionData.addExternalCost( assTime * price );
                            positionData.addExternalCostProjectCurrency( assTime * hourlyPriceExternalTTProjectCurrency );
                        }
                        // Whole time-tracking documents are recorded here, while the first pass
                        // records individual periods. Each is linked back by a different routine
                        // at lines 726–727.
                        positionData.addTimeTracking( ttDoc );
                        positionGroupMap.put( scc, positionData );
                    }
                    if( headerDocument.getType().equals("InvoiceHeader") ){
                    }
                    p++;

                }

            }
        }
        // When no time tracking was found and no group exists, an empty group at the job's
        // external price is added, so exactly one line is still produced.
        if( (tts.getDocumentCount() == 0) && (positionGroupMap.size() < 1) ){
            double price = costs[0];
            double hourlyPriceExternalTTProjectCurrency = costs[1];
            SimpleCompoundComparable scc = new SimpleCompoundComparable( price, null );
            PositionData positionData = new PositionData( price, hourlyPriceExternalTTProjectCurrency, null );
            positionGroupMap.put( scc, positionData );
        }

        // With overbilling and no start date, all unbilled time comes from BillingUtils as one
        // group at the job price. It can replace an existing group with the same price key,
        // because put overwrites it.
        if( timesIncludedForOneCustomer == false && allowOverbilling && start == null){
            double hourlyPriceExternal = costs[0];
            double hourlyPriceExternalProjectCurrency = costs[1];
            SimpleCompoundComparable scc = new SimpleCompoundComparable( hourlyPriceExternal, null );
            PositionData positionData = new PositionData( hourlyPriceExternal, hourlyPriceExternalProjectCurrency, null );

            // The placeholder group from line 533 shares this price key and a null occupation, so
            // it is replaced here.
            double time = BillingUtils.getUnbilledTimeUsingOverbilling( headerDocument, job, start, end );
            positionData.addTime( time );
            positionData.addExternalCost( time * hourlyPriceExternal );
            positionData.addExternalCostProjectCurrency( time * hourlyPriceExternalProjectCurrency );
            positionGroupMap.put( scc, positionData );
        }

        boolean useBookedTime = false;
        DocumentTemplate timeBitTemplate = application.getTemplate( DocumentType.TIME_BIT );
        if(timeBitTemplate.hasValue( "BookedTime" )){
            useBookedTime = true;
        }

        for( PositionData positionData : positionGroupMap.values() ) {

            Document positionLineDocument = null;
            if ( headerDocument.getType().equals("InvoiceHeader") ){
                positionLineDocument = application.create( "InvoiceLine" );
                // The header link is set only when the header is already persisted. Unsaved
                // headers get unlinked lines that are neither saved nor marked.
                if( headerDocument.getChangeState().isPersistent() ){
                    positionLineDocument.setValue( "Invoice", headerDocument.createDocumentLink() );
                }
            }
            else if( headerDocument.getType().equals("DeliveryNote") ){
                positionLineDocument  = application.create( "DeliveryNoteLine" );
                if( headerDocument.getChangeState().isPersistent() ){
                    positionLineDocument.setValue( "DeliveryNote", headerDocument.createDocumentLink() );
                }
            }

            double time = positionData.getTime();
            double hourlyPriceExternal = positionData.getHourlyPriceExternal();
            double hourlyPriceExternalProjectCurrency = positionData.getHourlyPriceExternalProjectCurrency();
            double externalCost = positionData.getExternalCost();
            double externalCostProjectCurrency = positionData.getExternalCostProjectCurrency();
            // The internal amount uses one hourly salary for every group: the job's salary at the
            // header date, or the last foreign-invoice line's Price when that loop ran.
            double internalCost = Value.round( time * hourlyPriceInternal.doubleValue(), 2 );

            if ( calculateWithManDays ) {
                // In man-day mode the hours are rounded to three decimals of a day and then turned
                // back into hours, and the external cost is recomputed from those hours. For
                // example, with a day of 8 hours, 7.77 h → 0.97125 d → 0.971 d → 7.768 h.
                time = Value.round( (time  / ILVUtils.HOURS_PER_DAY), 3 ) * ILVUtils.HOURS_PER_DAY;
                externalCost = time * hourlyPriceExternal;
            }

            // Negative hours are clamped to 0, unless the time-bit template has BookedTime. In
            // that case negative corrections are kept on the line.
            if (time < 0 && !useBookedTime){
                time = 0;
            }

            // Groups with no positive time are dropped, unless this is the only group. A single
            // group always produces a line, even with zero hours, so a job with nothing to bill
            // still yields one line.
            if( (time > 0) || (positionGroupMap.size() == 1) ){
                positionLineDocument.getValue( "Hours" ).setValue( time );
                positionLineDocument.setValue( "Source", new DocumentLink( job ));

                String displayName = job.getDisplayName();
                if (config != null) {
                    // The description is rebuilt only when at least one of LineWithoutDocumentType
                    // and LineWithoutKey is true. Each part is then added unless its own flag is
                    // true.
                    if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                        (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                        displayName = "";
                        if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                            displayName = application.getCaption( "Document", job.getType() ) + " ";
                        }
                        if ((!config.hasValue( "LineWithoutKey" ) || !config.booleanValue( "LineWithoutKey" ))) {
                            displayName += job.getValue( "Job" ) + " ";
                        }
                        if ((config.hasValue( "LineWithOccupation" ) && config.booleanValue( "LineWithOccupation" ))) {
                            if (!job.getValue( "Occupation" ).isNull()) {
                                String occupationKey = null;
                                try {
                                    occupationKey = Links.getFirstKey( application, job.documentLinkValue( "Occupation" ) );
                                } catch (DataNotFoundException ex) {
                                    application.log( ex );
                                }
                                // If the occupation key lookup fails, it stays null and is
                                // appended as such.
                                displayName += occupationKey;
                            }
                        }
                        else if (!job.getValue( "Description" ).isNull()) {
                            displayName += job.getValue( "Description" );
                        }
                    }
                    if ((config.hasValue( "UseEmployeeInInvoiceLineDescription" )) && (config.booleanValue( "UseEmployeeInInvoiceLineDescription" ))) {
                        DocumentLink employeeLink = null;
                        employeeLink = job.documentLinkValue( "Employee" );
                        if (employeeLink != null) {
                            employeeLink.setAccessControl( false );
                            // The employee caption is read with access control off and appended on
                            // a new line.
                            displayName += "\n" + application.getCaption( employeeLink, true );
                        }
                    }
                }
                positionLineDocument.getValue( "Description" ).setValue( displayName );
                if (positionLineDocument.hasValue( "InitialHours" )){
                    positionLineDocument.getValue( "InitialHours" ).setValue( time );
                }

                positionLineDocument.getValue( "AmountInternal" ).setValue( internalCost );
                if (positionLineDocument.hasValue( "AmountExternal2" )){
                    positionLineDocument.setValue( "AmountExternal2", Value.round(externalCostProjectCurrency, 2) );
                }

                Document agendaConfig = projectile.getCustomization( "Agenda" );
                String konto = "3107";
                Document fundingConfig = projectile.getCustomization( "Funding" );
                String cost = "0831";
                ConfigDocument configDocument = projectile.getConfig();

                // Cost precedence: the Agenda STANDARD_KONTO first, then the Funding
                // Standard_Kostenart, then the configured standard job cost, then the project
                // cost. The literals assigned before are overwritten whenever their branch runs.
                if ((agendaConfig != null) && (agendaConfig.hasValue( "STANDARD_KONTO" ))) {
                    konto = agendaConfig.stringValue( "STANDARD_KONTO" );
                    positionLineDocument.getValue( "Cost" ).setValue( new DocumentLink( "Default", "Cost", new Value( konto )));
                }
                else if ((fundingConfig != null) && (fundingConfig.hasValue( "Standard_Kostenart" ))) {
                    cost = fundingConfig.stringValue( "Standard_Kostenart" );
                    DocumentLink costLink = new DocumentLink( "Default", "Cost", new Value( cost ));
                    try {
                        costLink.setAccessControl( false );
                        // The cost document is loaded only to provoke an error for a missing cost.
                        // The link is set regardless of the outcome.
                        application.getDocument( costLink );
                    } catch (DatastoreException ex) {
                        application.handleException( ex );
                    } catch (AccessException ex) {
                        application.handleException( ex );
                    }
                    positionLineDocument.getValue( "Cost" ).setValue( costLink );
                } else if( configDocument.getStandardJobCost() != null){
                    positionLineDocument.setValue( "Cost", configDocument.getStandardJobCost() );
                }
                else {
                    positionLineDocument.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
                }


                    double unitPrice = hourlyPriceExternal;
                    double unitPrice2 = hourlyPriceExternalProjectCurrency;

                    positionLineDocument.setValue( "UnitPrice", unitPrice );

                    if( positionLineDocument.hasValue( "UnitPrice2" ) ){
                        positionLineDocument.setValue( "UnitPrice2", unitPrice2 );
                    }

                    storeOriginalValues( positionLineDocument, Value.round( externalCost, 2 ), time, unitPrice );
                    //daily price for external pricing models
                if( positionLineDocument.hasValue( "DailyPrice" ) && application.hasModule( ExternalDayRateModule.MODULE_NAME ) ){
                    positionLineDocument.setValue( "DailyPrice", job.doubleValue( "ExternalDayRate" ) );
                }
                //cost by job
                if( config.hasValue( "CostByJob") && !config.getValue( "CostByJob" ).isNull() ){
                    positionLineDocument.setValue( "Cost", config.getValue( "CostByJob" ) );
                }
                //time billed for customer
                if( positionLineDocument.hasValue( "TimeBilledForCustomer" ) ){
                    positionLineDocument.setValue( "TimeBilledForCustomer", job.getValue( "TimeBilledForCustomer" ) );
                }

                //occupation
                if( positionLineDocument.hasValue( "Occupation" ) && ( positionData.getOccupation() != null ) ){
                    positionLineDocument.setValue( "Occupation", positionData.getOccupation() );
                }

                try {

                    if( positionLineDocument.hasValue( "EarningsAccount" ) ){
                        Value account = DatevEarningsAccounts.getEarningsAccount(job, headerDocument, application);

                        // An earnings account that is already set on the line is not overwritten.
                        if (account != null && positionLineDocument.getValue( "EarningsAccount" ).isNull()) {
                            positionLineDocument.setValue( "EarningsAccount", account );
                        }
                    }

                    //from for Line Verified
                    if( positionLineDocument.hasValue( "FromForLine" ) ){
                        positionLineDocument.setValue( "FromForLine", positionData.getfromForeignInvoiceLine() );
                    }

                    //Linking Confirmation with InvoiceLine when Confirmation triggers creation of Invoice
                    if( (confirmationLine !=null) && (positionLineDocument.hasValue( "ConfirmationLine" )) ){
                        positionLineDocument.setValue( "ConfirmationLine", confirmationLine );
                    }

                    if( headerDocument.getChangeState().isPersistent() ){
                        positionLineDocument.save( true );
                    }
                    BillingUtils.logBilling( application, Position.class.getSimpleName() + " Created " + positionLineDocument.getDisplayName() );
                    //For overbilling we do not know yet, where the bits should be linked to
                    if ( headerDocument.getChangeState().isPersistent() && !allowOverbilling ) {
                        //Only if the invoice document has been persisted we can store links from the time tracking bits to it.
                        positionData.markTimeTrackings( headerDocument, positionLineDocument );
                        positionData.markTimePeriods( headerDocument, positionLineDocument );
                    }
                    else {
                        application.log("TimeBits were not linked to " + positionLineDocument);
                    }

                } catch (DatastoreException ex) {
                    application.log( ex );
                } catch (ApplicationException ex) {
                    application.log( ex );
                }

                // Lines are collected even when the save or the marking failed, because those
                // exceptions are only logged.
                lines.addDocument( positionLineDocument );
            }
        }


        return lines;
    }


    /******************************************************************************************************************/
    /** Update position for given Drive and invoice.
     *
     * @param drive      Drive bob to create position for
     * @param invoice    Associated invoice
     */
    protected void addDriveData(Document drive, Document invoice) {

        Application application = bobData.getApplication();
        Drive driveUtil = new Drive(drive);
        String alternative = driveUtil.getAlternative();
        double hours = 0;

        // For mileage billing the hours are fixed at 1, so the whole drive cost becomes the unit
        // price.
        if (!alternative.equals("Miles")) {
            hours = driveUtil.getHours();
        }
        else {
            hours = 1;   // set Hours to 1 instead of driveUtil.getHours() to enable unit price
        }


        double[] driveCost = driveUtil.driveCost( alternative );
        double[] driveCost2 = driveCost;

        // The converted pair replaces the plain costs. When no exchange rate exists, both arrays
        // keep the unconverted result from line 769.
        try {

            double[][] temp = driveUtil.driveCost(alternative, null, null, null);
            driveCost = temp[0];
            driveCost2 = temp[1];

        }
        catch( NoExchangeRateException ex ){
            // no exchange rate defined: keep the unconverted costs
        }

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = drive.getDisplayName();
        if( (config != null) && ((config.hasValue( "LineWithoutDocumentType") && config.booleanValue( "LineWithoutDocumentType") ) ||
                                 ( config.hasValue( "LineWithoutKey") && config.booleanValue( "LineWithoutKey") )) ) {
            displayName = "";
            if( (!config.hasValue( "LineWithoutDocumentType"))|| !config.booleanValue( "LineWithoutDocumentType") ){
                displayName = application.getCaption( "Document", drive.getType() ) + " ";
            }
            if( (!config.hasValue( "LineWithoutKey")) || !config.booleanValue( "LineWithoutKey") ){
                displayName += drive.getValue( "Drive" ) + " ";
            }
            if( (drive.getValue( "DriveBegin" ) != null) && (!drive.getValue( "DriveBegin" ).isNull() ) ){
                displayName += drive.getValue( "DriveBegin" );
            }
        }



        bobData.getValue( "Description" ).setValue( displayName );
        bobData.getValue( "Hours" ).setValue( hours );
        bobData.getValue( "AmountInternal" ).setValue(driveCost[0]);

        // Drive and receipt amounts are scaled by this project's share of the travel. For example,
        // a share of 40 turns a cost of 200 into 80.
        double partPercent = getProjectPartPercentage(drive, invoice);
        storeOriginalValues(bobData, (driveCost[1] * partPercent), hours, (driveCost[1] * partPercent));

        if(bobData.hasValue( "AmountExternal2" )) {
            //convert into invoice currency
            double currencyAmount = driveCost2[1];

            double convAmount = convertToBillingCurrency(application, drive, invoice,  currencyAmount, drive.dateValue( "DriveEnd" ));
            bobData.setValue( "AmountExternal2", convAmount );

            if( bobData.hasValue( "UnitPrice2" ) ){
                // The second-currency unit price is the converted amount per hour, or the whole
                // amount when hours are 0.
                bobData.setValue( "UnitPrice2", (hours != 0 ? convAmount/hours : convAmount) );
            }
        }

        Document agendaConfig = projectile.getCustomization( "Agenda" );
        String konto = "3107";
        Document fundingConfig = projectile.getCustomization( "Funding" );

        if((agendaConfig != null) && (agendaConfig.hasValue( "STANDARD_KONTO" ))){
            konto = agendaConfig.stringValue( "STANDARD_KONTO" );
            bobData.getValue( "Cost" ).setValue( new DocumentLink( "Default", "Cost", new Value( konto )) );
        }
        else if((fundingConfig != null) && (fundingConfig.hasValue( "Reise_Kostenart" ))){
            String cost = "0838";
            cost = fundingConfig.stringValue( "Reise_Kostenart" );
            DocumentLink costLink = new DocumentLink( "Default", "Cost", new Value( cost ));
            try {
                costLink.setAccessControl( false );
                application.getDocument( costLink );
            } catch (DatastoreException ex) {
                application.handleException( ex );
            } catch (AccessException ex) {
                application.handleException( ex );
            }
            bobData.getValue( "Cost" ).setValue( costLink );
        }
        else {
            // Without an Agenda or Funding configuration, the drive's own cost is used, falling
            // back to the project cost.
            if ( drive.hasValue( "Cost" ) && (!drive.getValue( "Cost" ).isNull()) ) {
                bobData.setValue( "Cost", drive.getValue( "Cost" ) );
            }else{
                bobData.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
            }
        }

        bobData.getValue( "Source" ).setValue( new DocumentLink(drive) );

        // Links the drive to the invoice; the link is only set for persisted invoices.
        setInvoiceInSource( drive, invoice, false, bobData );

    }


    /******************************************************************************************************************/
    /** Update position for given Receipt and invoice.
     *
     * @param receipt      Receipt bob to create position for
     * @param invoice    Associated invoice
     */
    protected void addReceiptData(Document receipt, Document invoice) {

        Application application = bobData.getApplication();
        Receipt receiptUtil = new Receipt(receipt);
        double amountNetto = receiptUtil.getAmountNetto();
        Document cost = receiptUtil.getCost();

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = receipt.getDisplayName();
        // Unlike most other sources, any non-null configuration rebuilds the receipt description,
        // whatever the two flags say.
        if( config != null ){
            displayName = "";
            if( (!config.hasValue( "LineWithoutDocumentType"))|| !config.booleanValue( "LineWithoutDocumentType") ){
                displayName = application.getCaption( "Document", receipt.getType() ) + " ";
            }
            if( (!config.hasValue( "LineWithoutKey")) || !config.booleanValue( "LineWithoutKey") ){
                displayName += receipt.getValue( "Receipt" ) + " ";
            }

            if( (receipt.getValue( "Description" ) != null) && (!receipt.getValue( "Description" ).isNull() ) ){
                displayName += receipt.getValue( "Description" );
            }
        }

        double partPercent = getProjectPartPercentage(receipt, invoice);

        bobData.getValue( "Description" ).setValue( displayName );
        double hours = 1;
        bobData.getValue( "Hours" ).setValue( hours );
        bobData.getValue( "AmountInternal" ).setValue(amountNetto);
        // The quantity is always 1, so the external amount and the unit price are both the
        // share-scaled net amount.
        storeOriginalValues(bobData, (amountNetto * partPercent), 1, (amountNetto * partPercent));

        //convert into invoice currency
        if(bobData.hasValue( "AmountExternal2" ) && receipt.hasValue( "CurrencyAmount" ) && !receipt.getValue( "CurrencyAmount" ).isNull() ) {
            double currencyAmount = receipt.doubleValue( "CurrencyAmount" );

            double convAmount = convertToBillingCurrency(application, receipt, invoice, currencyAmount, receipt.dateValue( "Date" ));
            bobData.setValue( "AmountExternal2", convAmount );

            if( bobData.hasValue( "UnitPrice2" ) ){
                bobData.setValue( "UnitPrice2", (hours != 0 ? convAmount/hours : convAmount) );
            }
        }

        bobData.getValue( "Cost" ).setValue(new DocumentLink(cost));
        bobData.getValue( "Source" ).setValue( new DocumentLink( receipt ) );

        if( bobData.hasValue( "CostCenter" ) && receipt.hasValue( "CostCenter" ) && !receipt.getValue( "CostCenter" ).isNull() ){
            bobData.setValue( "CostCenter", receipt.getValue( "CostCenter" ) );
        }

        setInvoiceInSource( receipt, invoice, false, bobData );

    }

    /******************************************************************************************************************/
    /** Update position for given PaymentPlan and invoice.
     *
     * @param paymentPlan       PaymentPlan bob to create position for
     * @param invoice           Associated invoice
     */
    protected void addPaymentPlanData(Document paymentPlan, Document invoice) {

        Application application = bobData.getApplication();
        double amountNetto = paymentPlan.doubleValue( "InvoiceAmount" );
        // BillAmount overrides InvoiceAmount when it is set.
        if( paymentPlan.hasValue( "BillAmount" ) && !paymentPlan.getValue( "BillAmount" ).isNull() ){
            amountNetto = paymentPlan.doubleValue( "BillAmount" );
        }

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = paymentPlan.getDisplayName();
        if( config != null ) {
            displayName = "";
            if( (!config.hasValue( "LineWithoutDocumentType"))|| !config.booleanValue( "LineWithoutDocumentType") ){
                displayName = application.getCaption( "Document", paymentPlan.getType() ) + " ";
            }
            if( (!config.hasValue( "LineWithoutKey")) || !config.booleanValue( "LineWithoutKey") ){
                displayName += paymentPlan.getValue( "Position" ) + " ";
            }

            String description="";
            if( (paymentPlan.getValue( "Description" ) != null) && (!paymentPlan.getValue( "Description" ).isNull() ) ){
                description = paymentPlan.stringValue( "Description" );
                // DescriptionBill replaces Description, but only when Description itself is
                // non-null.
                if( paymentPlan.hasValue( "DescriptionBill" ) && !paymentPlan.getValue( "DescriptionBill" ).isNull() ){
                    description = paymentPlan.stringValue( "DescriptionBill" );
                }
            }

            displayName += description;
        }

        bobData.getValue( "Description" ).setValue( displayName );
        bobData.getValue( "Hours" ).setValue( 1 );
        bobData.getValue( "AmountInternal" ).setValue( amountNetto );
        storeOriginalValues( bobData, amountNetto, 1, amountNetto );
        bobData.getValue( "Cost" ).setValue( new DocumentLink( CostManager.getInstance().getProjectCost( application ) ) );
        bobData.getValue( "Source" ).setValue( new DocumentLink( paymentPlan ) );

        setInvoiceInSource( paymentPlan, invoice, false, bobData );
    }

    /******************************************************************************************************************/
    /** Update position for given Ticket and invoice
     *
     * @param ticket     Ticket bob to create position for
     * @param invoice    Associated invoice
     */
    protected void addTicketData(Document ticket, Document invoice) {
        String description1 = "";
        String description2 = ticket.stringValue( "NameLong" );

        Projectile projectile = ProjectileImpl.getInstance( application );
        Document config = projectile.getCustomization( "Projectile" );
        if(config != null){
            // Here a prefix is built only when at least one flag exists and is false. A missing
            // configuration or both flags true yield just NameLong.
            if( (config.hasValue( "LineWithoutDocumentType") && !config.booleanValue( "LineWithoutDocumentType") ) ||
                ( config.hasValue( "LineWithoutKey") && !config.booleanValue( "LineWithoutKey") )){
                if( (!config.hasValue( "LineWithoutDocumentType"))|| !config.booleanValue( "LineWithoutDocumentType") ){
                    description1 = ticket.getTypeCaption();
                }
                if( (!config.hasValue( "LineWithoutKey")) || !config.booleanValue( "LineWithoutKey") ){
                    if( !description1.isEmpty() ){
                        description1 += " ";
                    }
                    description1 += ticket.getValue( "Id" );
                }
                // The separator is appended even when neither the type nor the id was added.
                description1 += " - ";
            }
        }

        bobData.getValue( "Description" ).setValue( description1 + description2 );
        bobData.getValue( "Cost" ).setValue(CostManager.getInstance().getProjectCost( application ) );


        double hours =  ticket.doubleValue( "EstimatedEffort" );
        // HQEffort and TotalTime replace the estimate and the actual costs whenever those fields
        // exist, even when they are empty.
        if( ticket.hasValue( "HQEffort" ) ){
            hours = ticket.doubleValue( "HQEffort" );
        }
        bobData.getValue( "Hours" ).setValue( hours );

        double amount = ticket.doubleValue( "ActualCosts" );
        if( ticket.hasValue( "TotalTime" ) ){
            amount = ticket.doubleValue( "TotalTime" );
        }

        // The unit price is amount per hour, or the whole amount at zero hours. For example, 300
        // over 2.5 h = 120.
        double price = (hours != 0 ? (amount / hours) : amount);
        bobData.getValue( "Source" ).setValue( new DocumentLink( ticket ) );

        storeOriginalValues(bobData, amount, hours, price);

        setInvoiceInSource( ticket, invoice, false, bobData );
    }


    /******************************************************************************************************************/
    /** Update position for given ItemSheet and invoice.
     *
     * @param itemSheet  ItemSheet bob to create position for
     * @param invoice    Associated invoice
     */
    protected void addItemSheetData(Document itemSheet, Document invoice) {

        Application application = bobData.getApplication();
        ItemSheet itemUtil = new ItemSheet(itemSheet);
        double amount = 0;
        Document itemDocument = null;
        try {
            itemDocument = application.getDocument( itemSheet.documentLinkValue( "Item" ) );
        } catch( AccessException ex){
            application.handleException( ex );
        } catch( DataNotFoundException ex){
            application.handleException( ex );
        }
        if(itemDocument != null){
            amount = itemDocument.doubleValue( "PurchasePrice" );
        }
        double amountTotal = itemUtil.getAmountTotal();
        // Amounts already billed are subtracted, so only the remainder is invoiced.
        if(itemSheet.hasValue( "BilledAmount" )){
            amountTotal -= itemSheet.doubleValue( "BilledAmount" );
        }

        double number = itemSheet.doubleValue( "Number" );

        Document cost = itemUtil.getCost();

        if(bobData.hasValue( "AmountExternal2" )  && itemSheet.hasValue( "NetSellingAmountTotal" ) && !itemSheet.getValue( "NetSellingAmountTotal" ).isNull() ) {
            //convert into invoice currency
            double currencyAmount = itemSheet.doubleValue( "NetSellingAmountTotal" );

            double convAmount = convertToBillingCurrency(application, itemSheet, invoice, currencyAmount, itemSheet.dateValue( "Date" ));
            bobData.setValue( "AmountExternal2", convAmount );

            // With a zero number UnitPrice2 is left untouched.
            if( number != 0 ){
                bobData.setValue( "UnitPrice2", convAmount / number );
            }
        }

        //setting displayName of itemSheet
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        // ItemSheetDescription replaces the whole flag-based description with the sheet's display
        // name, called with false.
        if (config != null && config.hasValue("ItemSheetDescription") && config.booleanValue("ItemSheetDescription")) {
            bobData.getValue( "Description" ).setValue( itemSheet.getDisplayName(false) );
        }
        else {
            String displayName = itemSheet.getDisplayName();
            if (config != null) {
                if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                    (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                    displayName = "";
                    if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                        displayName = application.getCaption( "Document", itemSheet.getType() ) + " ";
                    }
                    if ((!config.hasValue( "LineWithoutKey" )) || !config.booleanValue( "LineWithoutKey" )) {
                        displayName += itemSheet.getValue( "ItemNumber" ) + " ";
                    }
                    if ((itemSheet.getValue( "Item" ) != null) && (!itemSheet.getValue( "Item" ).isNull())) {
                        displayName += application.getCaption( itemSheet.documentLinkValue( "Item" ), false );
                    }
                }
            }
            bobData.getValue( "Description" ).setValue( displayName );
        }
        if( bobData.hasValue( "GroupingField" ) ){
            try {
                if (J.notNull( itemSheet.getValue( "Item" ) ) ){
                    Document itemDoc = itemSheet.followLink( "Item", false );
                    bobData.getValue( "GroupingField" ).setValue( itemDoc.getValue( "Description" ) );
                }
            } catch (DataNotFoundException e) {
                application.log( e );
            } catch (AccessException e) {
                application.log( e );
            }
        }
        bobData.getValue( "Hours" ).setValue( number );
        bobData.getValue( "AmountInternal" ).setValue( amount * number );

        // The unit price is the remainder per piece. For example, 90 remaining over 3 pieces = 30;
        // at 0 pieces the whole remainder is used.
        double price = amountTotal;
        if( number != 0 ){
            price = (amountTotal / number);
        }
        storeOriginalValues(bobData, amountTotal, number, price);

        bobData.getValue( "Cost" ).setValue( new DocumentLink(cost) );

        bobData.getValue( "Source" ).setValue( new DocumentLink(itemSheet) );

        setInvoiceInSource( itemSheet, invoice, false, bobData );

        //cost by item sheet
        if( config.hasValue( "CostByItemSheet") && !config.getValue( "CostByItemSheet" ).isNull() ){
            bobData.setValue( "Cost", config.getValue( "CostByItemSheet" ) );
        }
    }


    /******************************************************************************************************************/
    /** Update position for given ForeignInvoice and invoice.
     *
     * @param foreignInvoiceLine    ForeignInvoiceLine bob to create position for
     * @param invoice               Associated invoice
     */
    protected void addForeignInvoiceData(Document foreignInvoiceLine, Document invoice) {

        Application application = bobData.getApplication();
        ForeignInvoiceLine forInvUtil = new ForeignInvoiceLine(foreignInvoiceLine);
        Document cost = forInvUtil.getCost();
        double internalAmount = forInvUtil.getAmountInternal();
        double billAmount =  forInvUtil.getAmountInternal();
        // A set BillAmount replaces the internal amount as well as the billed amount.
        if( foreignInvoiceLine.hasValue( "BillAmount" ) && !foreignInvoiceLine.getValue( "BillAmount" ).isNull() ){
            billAmount = foreignInvoiceLine.doubleValue( "BillAmount" );
            internalAmount = billAmount;
        }
        if( cost.hasValue( "AddSurchargeForWorkCost") && cost.booleanValue( "AddSurchargeForWorkCost")){
            double surchargeForWorkCost = forInvUtil.getSurchargeForWorkCost();
            if( surchargeForWorkCost > 0 ){
                // The surcharge is a percentage. For example, 15 turns 200 into 200 × 1.15 = 230,
                // and the internal amount follows.
                billAmount *= ((surchargeForWorkCost / 100)+1);
                internalAmount = billAmount;
            }
        }

        if ( !foreignInvoiceLine.getValue( "Item" ).isNull() ){
            Value useSellingPrice = foreignInvoiceLine.getProperty( "Item", "UseSellingPrice" );
            // Items flagged UseSellingPrice are billed at the selling price on the foreign
            // invoice's date, or now when that date is missing. Any failure keeps the amounts
            // computed above.
            if (useSellingPrice != null && !useSellingPrice.isNull() && useSellingPrice.booleanValue()){
                try {
                    DocumentLink itemLink = foreignInvoiceLine.documentLinkValue( "Item" );
                    itemLink.setAccessControl(false);
                    Document item =  application.getDocument( itemLink );
                    DateTime date = application.getLocalTime().now();
                    if ( !foreignInvoiceLine.getValue( "Invoice" ).isNull() ){
                        Document foreignInvoice = foreignInvoiceLine.followLink( "Invoice", false );
                        if (foreignInvoice != null && ! foreignInvoice.getValue( "InvoiceDate" ).isNull()){
                            date = foreignInvoice.dateValue( "InvoiceDate" );
                        }
                    }
                    double number = foreignInvoiceLine.doubleValue( "NumberItemDbl" );
                    Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );
                    billAmount = number * ipu.getSellingPrice();
                    internalAmount = foreignInvoiceLine.doubleValue( "AmountInternal" );
                }catch(Exception ex){
                    application.log( ex );
                }
            }
        }

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = foreignInvoiceLine.getDisplayName();
        if( foreignInvoiceLine.hasValue( "DescriptionBill" ) && !foreignInvoiceLine.getValue( "DescriptionBill" ).isNull() ){
            // Swapping the Descriptive properties makes the display name use DescriptionBill
            // instead of Description. This changes the properties of the foreign invoice line
            // passed in.
            foreignInvoiceLine.setProperty( "Description", "Descriptive", new Value( "0" ) );
            foreignInvoiceLine.setProperty( "DescriptionBill", "Descriptive", new Value( "1" ) );
            displayName = foreignInvoiceLine.getDisplayName();
        }
        if (config != null) {
            if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                displayName = "";
                if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                    displayName = application.getCaption( "Document", foreignInvoiceLine.getType() ) + " ";
                }
                if ((!config.hasValue( "LineWithoutKey" )) || !config.booleanValue( "LineWithoutKey" )) {
                    displayName += application.getCaption( foreignInvoiceLine.documentLinkValue( "Invoice" ), false ) + " " + foreignInvoiceLine.getValue( "Position" ) + " ";
                }
                if (foreignInvoiceLine.hasValue( "DescriptionBill" ) && !foreignInvoiceLine.getValue( "DescriptionBill" ).isNull()) {
                    displayName += foreignInvoiceLine.getValue( "DescriptionBill" );
                }
                else if ((foreignInvoiceLine.getValue( "Description" ) != null) && (!foreignInvoiceLine.getValue( "Description" ).isNull())) {
                    displayName += foreignInvoiceLine.getValue( "Description" );
                }
            }
        }
        bobData.getValue( "Description" ).setValue( displayName );

        if( bobData.hasValue( "GroupingField" ) && J.notNull( foreignInvoiceLine.getValue( "Description" ) ) ){
            bobData.getValue( "GroupingField" ).setValue( foreignInvoiceLine.getValue( "Description" ) );
        }

        //checks for an concerning job and takes price from job because price is in invoice currency
        ValueList jobs = new ValueListImpl( application );
        double hours = 1;
        // Quantity precedence: positive Hours first, then a positive item number when
        // UseNumberForBilling is set, otherwise 1.
        if( foreignInvoiceLine.hasValue( "Hours" ) && foreignInvoiceLine.doubleValue( "Hours" ) > 0 ){
            hours = foreignInvoiceLine.doubleValue( "Hours" );
        }
        else if( foreignInvoiceLine.hasValue( "NumberItemDbl" ) && foreignInvoiceLine.doubleValue( "NumberItemDbl" ) > 0 && foreignInvoiceLine.hasValue( "Item" ) && !foreignInvoiceLine.getValue( "Item" ).isNull() ){
            Value useNumberForBilling = foreignInvoiceLine.getProperty( "NumberItemDbl", "UseNumberForBilling" );
            if(useNumberForBilling != null && !useNumberForBilling.isNull() && useNumberForBilling.booleanValue() ){
                hours = foreignInvoiceLine.doubleValue( "NumberItemDbl" );
            }
        }
        if( foreignInvoiceLine.hasValue( "Jobs" )){
            Value visible = foreignInvoiceLine.getProperty( "Jobs", "Visible" );
            // A missing Visible property counts as visible.
            if( visible == null || visible.booleanValue() ){
                jobs = foreignInvoiceLine.collectionValue( "Jobs" );
            }
        }
        if( foreignInvoiceLine.hasValue( "Job" )){
            Value visible = foreignInvoiceLine.getProperty( "Job", "Visible" );
            if( (visible == null || visible.booleanValue()) && !foreignInvoiceLine.getValue( "Job" ).isNull() ){
                jobs.add( foreignInvoiceLine.getValue( "Job" ) );
            }
        }

        // When jobs are linked and hours are positive, only the first job's current external price
        // is used. For example, 3 h × 80 = 240.
        if( (jobs.size() > 0) && (hours > 0) ){
            Document jobDoc = null;
            try {
                DocumentLink jobLink = jobs.get(0).documentLinkValue();
                jobLink.setAccessControl( false );
                jobDoc = application.getDocument( jobLink );
                if( jobDoc != null ){
                    ComputationCache recalculateCache = ComputationCache.getInstance(application);

                    double externalPrice = ExternalJobPricing.getExternalPrice( jobDoc , projectile.getSettings(), application.getLocalTime().now(), recalculateCache, false);
                    bobData.getValue( "AmountInternal" ).setValue( billAmount);
                    storeOriginalValues(bobData, (hours * externalPrice), hours, externalPrice);
                }
                else{
                    bobData.getValue( "AmountInternal" ).setValue( billAmount);
                    storeOriginalValues(bobData, billAmount, hours, billAmount);
                }
            } catch (DatastoreException ex) {
                application.log( ex );
            } catch (AccessException ex) {
                // ignored
            }

        }
        else{
            bobData.getValue( "AmountInternal" ).setValue( internalAmount );
            storeOriginalValues(bobData, billAmount, hours, billAmount);
        }

        bobData.getValue( "Hours" ).setValue( hours );
        bobData.getValue( "Cost" ).setValue( new DocumentLink(cost) );
        bobData.getValue( "Source" ).setValue( new DocumentLink(foreignInvoiceLine) );

        setInvoiceInSource( foreignInvoiceLine, invoice, false, bobData );

        //cost by foreign invoice
        if( config.hasValue( "CostByForeignInvoice") && !config.getValue( "CostByForeignInvoice" ).isNull() ){
            bobData.setValue( "Cost", config.getValue( "CostByForeignInvoice" ) );
        }

        //cost center
        if( (config.hasValue( "CostCenterByForeignInvoice") && config.booleanValue( "CostCenterByForeignInvoice") )
                && bobData.hasValue( "CostCenter" ) && foreignInvoiceLine.hasValue( "CostCenter" ) && J.notNull( foreignInvoiceLine.getValue( "CostCenter" ) )){
            bobData.setValue( "CostCenter", foreignInvoiceLine.getValue( "CostCenter" ) );
        }

        try {
            Document foreignInvoice = foreignInvoiceLine.followLink( "Invoice", false );
            // A foreign invoice whose status is NO_INVOICE is passed to ForeignInvoice.billInvoice
            // after its line is billed. Failures are only logged.
            if( (foreignInvoice != null) && !foreignInvoice.getValue( "InvoiceStatus" ).isNull() && foreignInvoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.NO_INVOICE.toString() )) {
                ForeignInvoice.billInvoice( application,  null, foreignInvoice, foreignInvoice.collectionValue( "ForeignInvoiceLines" ) );
            }
        } catch (Exception ex) {
            application.log( ex );
        }
    }


    /******************************************************************************************************************/
    /** Update position for given ReceiptOfGoodsLine.
     *
     * @param receiptOfGoodsLine    ReceiptOfGoodsLine bob to create position for
     */
    protected void addReceiptOfGoodsData(Document receiptOfGoodsLine) {

        Application application = bobData.getApplication();
        Document cost = null;
        try {
            // If the cost cannot be followed, it stays null and a link to null is stored at line
            // 1366.
            cost = receiptOfGoodsLine.followLink( "Cost" );
        } catch (DataNotFoundException e) {
            e.printStackTrace();
        } catch (AccessException e) {
            e.printStackTrace();
        }
        double amountInternal = receiptOfGoodsLine.doubleValue( "AmountInternal" );


        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = receiptOfGoodsLine.getDisplayName();
        if (config != null) {
            if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                displayName = "";
                if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                    displayName = application.getCaption( "Document", receiptOfGoodsLine.getType() ) + " ";
                }
                if ((!config.hasValue( "LineWithoutKey" )) || !config.booleanValue( "LineWithoutKey" )) {
                    displayName += application.getCaption( receiptOfGoodsLine.documentLinkValue( "ReceiptOfGoods" ), false ) + " " + receiptOfGoodsLine.getValue( "Position" ) + " ";
                }
                if ((receiptOfGoodsLine.getValue( "Description" ) != null) && (!receiptOfGoodsLine.getValue( "Description" ).isNull())) {
                    displayName += receiptOfGoodsLine.getValue( "Description" );
                }
            }
        }
        bobData.getValue( "Description" ).setValue( displayName );


        //checks for an concerning job and takes price from job because price is in invoice currency
        ValueList jobs = new ValueListImpl( application );
        double hours = 0;
        if( receiptOfGoodsLine.hasValue( "Job" ) && receiptOfGoodsLine.hasValue( "Hours" ) ){
            Value visible = receiptOfGoodsLine.getProperty( "Job", "Visible" );
            if( (visible == null || visible.booleanValue()) && !receiptOfGoodsLine.getValue( "Job" ).isNull() ){
                jobs.add( receiptOfGoodsLine.getValue( "Job" ) );
                hours = receiptOfGoodsLine.doubleValue( "Hours" );
            }
        }

        // Job pricing applies only with a visible job and positive hours. Otherwise the line is
        // one unit at the internal amount.
        if( (jobs.size() > 0) && (hours > 0) ){
            Document jobDoc = null;
            try {
                DocumentLink jobLink = jobs.get(0).documentLinkValue();
                jobLink.setAccessControl( false );
                jobDoc = application.getDocument( jobLink );
                if( jobDoc != null ){
                    ComputationCache recalculateCache = ComputationCache.getInstance(application);

                    double externalPrice = ExternalJobPricing.getExternalPrice( jobDoc , projectile.getSettings(), application.getLocalTime().now(), recalculateCache, false);
                    bobData.getValue( "Hours" ).setValue( hours );
                    bobData.getValue( "AmountInternal" ).setValue( amountInternal );
                    storeOriginalValues(bobData, hours * externalPrice, hours, externalPrice);
                }
                else{
                    bobData.getValue( "Hours" ).setValue( 1 );
                    bobData.getValue( "AmountInternal" ).setValue( amountInternal );
                    storeOriginalValues(bobData, amountInternal, 1, amountInternal);
                }
            } catch (DatastoreException ex) {
                application.log( ex );
            } catch (AccessException ex) {
                // ignored
            }
        }
        else{
            bobData.getValue( "Hours" ).setValue( 1 );
            bobData.getValue( "AmountInternal" ).setValue( amountInternal );
            storeOriginalValues(bobData, amountInternal, 1, amountInternal);
        }


        bobData.getValue( "Cost" ).setValue( new DocumentLink(cost) );
        bobData.getValue( "Source" ).setValue( new DocumentLink(receiptOfGoodsLine) );

    }


    /******************************************************************************************************************/
    /** Update position for given Travel and invoice.
     *
     * @param travel      Travel bob to create position for
     * @param invoice    Associated invoice
     */
    public static CollectionDocument addTravelData(Document travel, Document invoice) throws Exception {

        Application application = travel.getApplication();
        CollectionDocument lines = new CollectionDocument(application);

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        SystemDocument systemDocument = projectile.getSystemDocument();

        boolean travelAsBlock = false;
        // The system option can be overridden to block mode by the flat, daily-flat and individual
        // billing types.
        travelAsBlock = systemDocument.getTravelOption();


        if( travel.hasValue( "BillingType" ) && !travel.getValue( "BillingType" ).isNull() ){
            if( travel.stringValue( "BillingType" ).equals( TravelUtils.BILLING_FLAT ) ||
                    travel.stringValue( "BillingType" ).equals( TravelUtils.BILLING_DAILY_FLAT ) ||
                    travel.stringValue( "BillingType" ).equals(TravelUtils.BILLING_INDIVIDUAL)){
                travelAsBlock = true;
            }
        }

        Document positionLineDocument = null;
        if ( (invoice.getType().equals("InvoiceHeader") )){
            positionLineDocument = application.create( "InvoiceLine" );
            if( invoice.getChangeState().isPersistent() ){
                positionLineDocument.setValue( "Invoice", invoice.createDocumentLink() );
            }
        }
        else if( invoice.getType().equals("DeliveryNote") ){
            positionLineDocument = application.create( "DeliveryNoteLine" );
            if( invoice.getChangeState().isPersistent() ){
                positionLineDocument.setValue( "DeliveryNote", invoice.createDocumentLink() );
            }
        }

        Travel travelUtil = new Travel( travel );
        ValueList drives = travelUtil.getDrives();
        ValueList receipts = travelUtil.getReceipts();
        boolean billReceiptsIndependently = projectile.getProjectileDefault().getBillReceiptsIndependently();

        // In itemised mode the travel line carries only the travel's own amount. Drives, and
        // unless billed independently also receipts, are added as separate lines after it.
        if( !travelAsBlock){

            double[] extAmounts = Travel.getAmountToBeBilled( application, travel, invoice, false, false, billReceiptsIndependently );
            double amountExternal = extAmounts[0];
            double amountExternal2 = extAmounts[1];

            // stringValue is called on BillingType without a null check. For individual billing,
            // BillAmount replaces the computed amount.
            if( travel.stringValue( "BillingType" ).equals(TravelUtils.BILLING_INDIVIDUAL) ){
                if( travel.hasValue( "BillAmount" ) && !travel.getValue( "BillAmount" ).isNull() ){
                    amountExternal = travel.doubleValue( "BillAmount" );
                }
            }

            String displayName = travel.getDisplayName();
            if (config != null) {
                if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                        (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                    displayName = "";
                    if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                        displayName = application.getCaption( "Document", travel.getType() ) + " ";
                    }
                    if ((!config.hasValue( "LineWithoutKey" ) || !config.booleanValue( "LineWithoutKey" ))) {
                        displayName += travel.getValue( "Travel" ) + " ";
                    }
                    if ((travel.getValue( "Employee" ) != null) && (!travel.getValue( "Employee" ).isNull()) ) {
                        displayName += application.getCaption(travel.documentLinkValue( "Employee" ), false);
                    }
                }
            }

            Value usePurposeForBilling = travel.getProperty( "UsePurposeForBilling" );
            if( (usePurposeForBilling != null && !usePurposeForBilling.isNull() && usePurposeForBilling.booleanValue()) && !travel.getValue( "Purpose" ).isNull() ){
                displayName = travel.stringValue( "Purpose" );
            }

            double days = 1;
            double unitPrice = amountExternal;

            // TravelUtils may change both the unit price and the day count. The line's Hours then
            // hold days, not hours.
            double[] dblTemp = TravelUtils.setTravelDays(travel, positionLineDocument, unitPrice, days);
            unitPrice = dblTemp[0];
            days = dblTemp[1];

            positionLineDocument.getValue( "Description" ).setValue( displayName );

            positionLineDocument.getValue( "Hours" ).setValue( days );
            positionLineDocument.getValue( "AmountInternal" ).setValue( amountExternal );

            positionLineDocument.getValue( "UnitPrice" ).setValue( unitPrice );
            storeOriginalValues( positionLineDocument, amountExternal, days, unitPrice );

            if( positionLineDocument.hasValue( "EarningsAccount" ) ){
                Value account = DatevEarningsAccounts.getEarningsAccount(travel, invoice, application);

                if (account != null && positionLineDocument.getValue( "EarningsAccount" ).isNull()) {
                    positionLineDocument.setValue( "EarningsAccount" , account);
                }
            }

            // The second currency is filled only when the travel has DailyFlatAmount2.
            if( (positionLineDocument.hasValue( "AmountExternal2" )) && travel.hasValue( "DailyFlatAmount2" ) ) {
                double convAmount = convertToBillingCurrency(application, travel, invoice, amountExternal2, travel.dateValue( "TimeEnd" ));
                positionLineDocument.setValue( "AmountExternal2", convAmount );
            }



            Document agendaConfig = projectile.getCustomization( "Agenda" );
            String konto = "3107";
            Document fundingConfig = projectile.getCustomization( "Funding" );

            if((agendaConfig != null) && (agendaConfig.hasValue( "STANDARD_KONTO" ))){
                konto = agendaConfig.stringValue( "STANDARD_KONTO" );
                positionLineDocument.getValue( "Cost" ).setValue( new DocumentLink( "Default", "Cost", new Value( konto )) );
            }
            else if((fundingConfig != null) && (fundingConfig.hasValue( "Reise_Kostenart" ))){
                String cost = "0838";
                cost = fundingConfig.stringValue( "Reise_Kostenart" );
                DocumentLink costLink = new DocumentLink( "Default", "Cost", new Value( cost ));
                try {
                    costLink.setAccessControl( false );
                    application.getDocument( costLink );
                } catch (DatastoreException ex) {
                    application.handleException( ex );
                } catch (AccessException ex) {
                    application.handleException( ex );
                }
                positionLineDocument.getValue( "Cost" ).setValue( costLink );
            }
            else {
                if (travel.hasValue( "Cost" ) && !travel.getValue( "Cost" ).isNull()) {
                    positionLineDocument.setValue( "Cost", travel.getValue( "Cost" ) );
                } else {
                    positionLineDocument.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
                }
            }

            positionLineDocument.getValue( "Source" ).setValue( new DocumentLink( travel ) );

            setInvoiceInSource( travel, invoice, false, positionLineDocument );

            // The travel line is saved before the drive and receipt lines, and only for a
            // persisted invoice.
            if( invoice.getChangeState().isPersistent() ){
               positionLineDocument.save( true );
            }
            lines.addDocument(positionLineDocument);

            //drives
            for (int i = 0; i < drives.size(); i++) {
                Value driveKey = new Value( drives.get( i ).documentLinkValue() );
                DocumentLink link = driveKey.documentLinkValue();
                Document drive=null;

                try {
                    drive = application.getDocument( link );
                } catch (DatastoreException ex) {
                    application.handleException( ex );
                } catch( AccessException ex ){
                    application.handleException( ex );
                }
                // A drive is skipped only when ToBeBilled exists and is explicitly false.
                if( (drive != null) && !( drive.hasValue( "ToBeBilled" ) && drive.booleanValue( "ToBeBilled" ) == false ) ){
                    try {
                        Position temp = null;
                        if ((invoice.getType().equals("InvoiceHeader"))) {
                            temp = new InvoiceLine( invoice, drive, DRIVE );
                        }
                        else {
                            temp = new DeliveryNoteLine( invoice, drive, DRIVE );
                        }
                        if( invoice.getChangeState().isPersistent() ){
                            temp.getDocument().save( true );
                        }
                        lines.addDocument(temp.getDocument());
                    } catch (DatastoreException ex) {
                        application.handleException( ex );
                    } catch( AccessException ex ){
                        application.handleException( ex );
                    }
                }
            }

            if (!billReceiptsIndependently) {
                for (int i = 0; i < receipts.size(); i++) {
                    Value receiptKey = new Value(receipts.get(i).documentLinkValue());
                    DocumentLink link = receiptKey.documentLinkValue();
                    Document receipt = null;

                    try {
                        receipt = application.getDocument(link);
                    } catch (DatastoreException ex) {
                        application.handleException(ex);
                    } catch (AccessException ex) {
                        application.handleException(ex);
                    }
                    if ((receipt != null) && !(receipt.hasValue("ToBeBilled") && receipt.booleanValue("ToBeBilled") == false)) {
                        try {
                            Position temp = null;
                            if ((invoice.getType().equals("InvoiceHeader"))) {
                                temp = new InvoiceLine(invoice, receipt, RECEIPT);
                            } else {
                                temp = new DeliveryNoteLine(invoice, receipt, RECEIPT);
                            }
                            if (invoice.getChangeState().isPersistent()) {
                                temp.getDocument().save(true);
                            }
                            lines.addDocument(temp.getDocument());
                        } catch (DatastoreException ex) {
                            application.handleException(ex);
                        } catch (AccessException ex) {
                            application.handleException(ex);
                        }
                    }
                }
            }
        }
        //Traveling as a block
        else{
            double amountInternal = 0;
            double amountExternal = 0;
            double amountExternal2 = 0;

            Document projectileConfig = projectile.getCustomization( "Projectile" );
            boolean ignorePassengerCosts = false;
            if ( (projectileConfig != null) && (projectileConfig.hasValue( "IgnorePassengerCostsBilling") && projectileConfig.booleanValue("IgnorePassengerCostsBilling")) ) {
                ignorePassengerCosts = true;
            }

            // In block mode the internal amount comes from the full travel cost, and any
            // BillAmount always replaces the external amount.
            double[] travelCost = travelUtil.travelCost(true, ignorePassengerCosts, true, billReceiptsIndependently);
            amountInternal = travelCost[0];

            double[] extAmounts = Travel.getAmountToBeBilled( application, travel, invoice, ignorePassengerCosts, true, billReceiptsIndependently );
            amountExternal = extAmounts[0];
            amountExternal2 = extAmounts[1];
            if( travel.hasValue( "BillAmount" ) && !travel.getValue( "BillAmount" ).isNull() ){
                amountExternal = travel.doubleValue( "BillAmount" );
            }


            String displayName = travel.getDisplayName();
            if (config != null) {
                if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                        (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                    displayName = "";
                    if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                        displayName = application.getCaption( "Document", travel.getType() ) + " ";
                    }
                    if ((!config.hasValue( "LineWithoutKey" ) || !config.booleanValue( "LineWithoutKey" ))) {
                        displayName += travel.getValue( "Travel" ) + " ";
                    }
                    if ((travel.getValue( "Employee" ) != null) && (!travel.getValue( "Employee" ).isNull()) ) {
                        displayName += application.getCaption(travel.documentLinkValue( "Employee" ), false);
                    }
                }
            }

            Value usePurposeForBilling = travel.getProperty( "UsePurposeForBilling" );
            if( (usePurposeForBilling != null && !usePurposeForBilling.isNull() && usePurposeForBilling.booleanValue()) && !travel.getValue( "Purpose" ).isNull() ){
                displayName = travel.stringValue( "Purpose" );
            }

            double days = 1;
            double unitPrice = amountExternal;

            double[] dblTemp = TravelUtils.setTravelDays(travel, positionLineDocument, unitPrice, days);
            unitPrice = dblTemp[0];
            days = dblTemp[1];


            positionLineDocument.getValue( "Description" ).setValue( displayName );

            positionLineDocument.getValue( "Hours" ).setValue( days );
            positionLineDocument.getValue( "AmountInternal" ).setValue( amountInternal );

            positionLineDocument.getValue( "UnitPrice" ).setValue( unitPrice );
            storeOriginalValues( positionLineDocument, amountExternal, days, unitPrice );

            if( (positionLineDocument.hasValue( "AmountExternal2" )) && travel.hasValue( "DailyFlatAmount2" ) ) {
                double convAmount = convertToBillingCurrency(application, travel, invoice, amountExternal2, travel.dateValue( "TimeEnd" ));
                positionLineDocument.setValue( "AmountExternal2", convAmount );
            }


            Document agendaConfig = projectile.getCustomization( "Agenda" );
            String konto = "3107";
            Document fundingConfig = projectile.getCustomization( "Funding" );

            if((agendaConfig != null) && (agendaConfig.hasValue( "STANDARD_KONTO" ))){
                konto = agendaConfig.stringValue( "STANDARD_KONTO" );
                positionLineDocument.getValue( "Cost" ).setValue( new DocumentLink( "Default", "Cost", new Value( konto )) );
            }
            else if((fundingConfig != null) && (fundingConfig.hasValue( "Reise_Kostenart" ))){
                String cost = "0838";
                cost = fundingConfig.stringValue( "Reise_Kostenart" );
                DocumentLink costLink = new DocumentLink( "Default", "Cost", new Value( cost ));
                try {
                    costLink.setAccessControl( false );
                    application.getDocument( costLink );
                } catch (DatastoreException ex) {
                    application.handleException( ex );
                } catch (AccessException ex) {
                    application.handleException( ex );
                }
                positionLineDocument.getValue( "Cost" ).setValue( costLink );
            }
            else {
                if (travel.hasValue( "Cost" ) && !travel.getValue( "Cost" ).isNull()) {
                    positionLineDocument.setValue( "Cost", travel.getValue( "Cost" ) );
                } else {
                    positionLineDocument.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
                }
            }

            positionLineDocument.getValue( "Source" ).setValue( new DocumentLink( travel ) );

            setInvoiceInSource( travel, invoice, false, positionLineDocument );

            if( invoice.getChangeState().isPersistent() ){
                positionLineDocument.save( true );
            }
            lines.addDocument(positionLineDocument);
        }

        return lines;

    }


    /******************************************************************************************************************/
    /** Update position for given DirectCost.
     *
     * @param directCost    DirectCost bob to create position for
     */
    protected void addDirectCostData(Document directCost) {

        Application application = bobData.getApplication();
        DirectCost dirUtil = new DirectCost(directCost);
        double amountNetto = dirUtil.getAmountNetto();
        Document cost = dirUtil.getCost();

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = directCost.getDisplayName();
        if (config != null) {
            if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                    (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                displayName = "";
                if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                    displayName = application.getCaption( "Document", directCost.getType() ) + " ";
                }
                if ((!config.hasValue( "LineWithoutKey" )) || !config.booleanValue( "LineWithoutKey" )) {
                    displayName += directCost.getValue( "DirectCost" ) + " ";
                }
                if ((directCost.getValue( "Description" ) != null) && (!directCost.getValue( "Description" ).isNull())) {
                    displayName += directCost.getValue( "Description" );
                }
            }
        }
        bobData.getValue( "Description" ).setValue( displayName );
        bobData.getValue( "Hours" ).setValue(1);
        bobData.getValue( "AmountInternal" ).setValue(amountNetto);
        storeOriginalValues(bobData, amountNetto, 1, amountNetto);

        bobData.getValue( "Cost" ).setValue(new DocumentLink(cost));
        bobData.getValue( "Source" ).setValue( new DocumentLink( directCost ) );
    }

    /******************************************************************************************************************/
    /** Update position for given anticipated invoice
     *
     * @param anticipatedInvoice    anticipated Invoice bob to create position for
     */
    protected void addAnticipatedInvoiceData( Document anticipatedInvoice ) {

        Application application = bobData.getApplication();
        AnticipatedInvoice antInvUtil = new AnticipatedInvoice( anticipatedInvoice );
        double amountNetto = antInvUtil.getAmountNetto();
        Document cost = antInvUtil.getCost();

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        String displayName = anticipatedInvoice.getDisplayName();
        if (config != null ) {
            if ((config.hasValue( "LineWithoutDocumentType" ) && config.booleanValue( "LineWithoutDocumentType" )) ||
                (config.hasValue( "LineWithoutKey" ) && config.booleanValue( "LineWithoutKey" ))) {
                displayName = "";
                if ((!config.hasValue( "LineWithoutDocumentType" )) || !config.booleanValue( "LineWithoutDocumentType" )) {
                    displayName = application.getCaption( "Document", anticipatedInvoice.getType() ) + " ";
                }
                if ((!config.hasValue( "LineWithoutKey" )) || !config.booleanValue( "LineWithoutKey" )) {
                    displayName += anticipatedInvoice.getValue( "DirectCost" ) + " ";
                }
                if ((anticipatedInvoice.getValue( "Description" ) != null) && (!anticipatedInvoice.getValue( "Description" ).isNull())) {
                    displayName += anticipatedInvoice.getValue( "Description" );
                }
            }
        }
        bobData.getValue( "Description" ).setValue( displayName );
        bobData.getValue( "Hours" ).setValue( 1 );
        bobData.getValue( "AmountInternal" ).setValue( amountNetto );
        storeOriginalValues( bobData, amountNetto, 1, amountNetto );

        bobData.getValue( "Cost" ).setValue( new DocumentLink( cost ) );
        bobData.getValue( "Source" ).setValue( new DocumentLink( anticipatedInvoice ) );
    }
    /******************************************************************************************************************/
    /** Update position for given Item and invoice.
     *
     * @param item      Item bob to create position for
     */
    protected void addItemData(Document item) {

        Application application = bobData.getApplication();

        bobData.getValue( "Description" ).setValue( item.getValue( "Description" ) );
        bobData.getValue( "Hours" ).setValue(1);

        try {
            Query q = new Query();
            q.setAccessControl( false );
            q.setDocumentType( "Cost" );
            // Only a Cost document whose key is this literal is used; otherwise the various-cost
            // entry applies.
            q.add( Query.exp( "Cost", "=", new Value( "Fremdleistungen" )));
            CollectionDocument result = application.performQuery( q );
            if( result.getDocumentCount() > 0 ){
                bobData.getValue( "Cost" ).setValue( new DocumentLink ( result.getDocument( 0 ) ) );
            }
            else {
                bobData.getValue( "Cost" ).setValue( CostManager.getInstance().getVariousCost( application ) );
            }
        } catch (Exception ex) {
            application.handleException( ex );
        }

        bobData.getValue( "Source" ).setValue( new DocumentLink(item) );
    }


    /******************************************************************************************************************/
    /** Update position for given Project and invoice.
     *
     * @param project      Project bob to create position for
     */
    protected void addProjectData(Document project) {

        Application application = bobData.getApplication();

        bobData.getValue( "Description" ).setValue( project.getValue( "Description" ) );
        bobData.getValue( "Hours" ).setValue(1);

        // The external amount is set and then rewritten by storeOriginalValues with the
        // two-decimal value.
        double amount = Turnover.getPlannedAmountWithProjectLines(project, false);
        bobData.getValue( "AmountInternal" ).setValue(amount);
        bobData.setValue( "AmountExternal", amount  );
        storeOriginalValues(bobData, amount, 1, amount);

        bobData.getValue( "Cost" ).setValue(CostManager.getInstance().getProjectCost( application ));
        bobData.getValue( "Source" ).setValue( new DocumentLink(project) );
    }


    /******************************************************************************************************************/
    /** Update position for given State and invoice.
     *
     * @param state      State bob to create position out of
     * @param invoice    Associated invoice
     */
    protected void addStateData(Document state, Document invoice) {

        double additionalPerformed = 0;
        double providedPerformance = 0;
        double feePerformed = 0;
        double statePercent = 0;
        double alreadyInvoicedPercent = 0;
        double billedPercent = 0;
        double amount = 0;
        Document projectDoc = null;
        String description = "";
        Value pLAdduce = new Value( (byte) 0);
        boolean isHOAIProjectState = false;

        // A null state returns before any field is written.
        if( state == null ){
            return;
        }

        if(J.notNull( state.documentLinkValue( "Project" ) ) ){
            try {
                projectDoc = state.followLink( "Project", false );
            } catch (DataNotFoundException e) {
                application.log( e );
            } catch (AccessException e) {
                application.log( e );
            }
        }

        if( projectDoc != null ){
            if( application.hasModule( HOAIModule.MODULE_NAME ) ){
                isHOAIProjectState = HOAIUtils.isHOAIProject( application, projectDoc );
                if( isHOAIProjectState ){
                    pLAdduce = projectDoc.getValue( "PLAdduce" );
                }
            }
            description = projectDoc.stringValue( "Description" );
        }

        if( state.hasValue( "State" ) ){
            statePercent = state.doubleValue( "State" );
        }


        // For HOAI projects the amount is fee plus additional performance, and the history tab is
        // built. Otherwise only the Performed value is used.
        if( isHOAIProjectState ){

            feePerformed = state.doubleValue( "Performed" );
            additionalPerformed = state.doubleValue( "AdditionalPerformed" );

            providedPerformance = state.doubleValue( "ProvidedPerformance" );
            alreadyInvoicedPercent = state.doubleValue( "AlreadyInvoicedPercent" ) ;
            billedPercent = state.doubleValue( "BilledPercent" );

            amount = feePerformed + additionalPerformed;

            bobData.setValue( "AdditionalPerformed", additionalPerformed );
            bobData.setValue( "ProvidedPerformance", providedPerformance );
            bobData.setValue( "FeePerformed", feePerformed );
            bobData.setValue( "AlreadyInvoicedPercent", alreadyInvoicedPercent );
            bobData.setValue( "BilledPercent", billedPercent );
            bobData.setValue( "PLAdduce", pLAdduce );


            HOAIUtils.createHistoryTab( application, bobData, projectDoc );

        }
        else if( projectDoc != null ){
            amount = state.doubleValue( "Performed" );
            bobData.setValue( "AlreadyInvoicedPercent", state.doubleValue( "AlreadyInvoicedPercent" ) );
            bobData.setValue( "BilledPercent", state.doubleValue( "BilledPercent" ) );
            bobData.setValue( "FullAmount", state.doubleValue( "FullAmount" ) );
            bobData.setValue( "FeePerformed",  amount );
        }



        if( bobData.hasValue( "StatePercent" ) ) {
            bobData.setValue( "StatePercent", statePercent );
        }

        if( bobData.hasValue( "Description" ) ) {
            bobData.setValue( "Description", description );
        }

        if( bobData.hasValue( "Cost" ) ) {
            bobData.getValue( "Cost" ).setValue( CostManager.getInstance().getProjectCost( application ) );
        }
        bobData.setValue( "AmountExternal", amount );
        bobData.setValue( "AmountInternal", amount );

        storeOriginalValues(bobData, amount, 1, amount);
        // Source points to the project, not the state. The state itself goes to SourceState when
        // that field exists.
        bobData.setValue( "Source",  state.documentLinkValue( "Project" ) );

        if( bobData.hasValue( "SourceState" ) ) {
            bobData.getValue( "SourceState" ).setValue( state.createDocumentLink() );
        }

        setInvoiceInSource( state, invoice, false, bobData );
    }


    /******************************************************************************************************************/
    /** Update position for given Project and invoice.
     *
     * @param project      Project bob to create position for
     */
    protected void addFIXProjectData(Document project) {
        Application application = bobData.getApplication();

        bobData.getValue( "Description" ).setValue( project.getValue( "Description" ) );
        bobData.getValue( "Hours" ).setValue(1);

        double fixedPrice = Project.getProjectFixPrice(project);
        bobData.getValue( "AmountInternal" ).setValue(fixedPrice);
        storeOriginalValues(bobData, fixedPrice, 1, fixedPrice);

        bobData.getValue( "Cost" ).setValue(CostManager.getInstance().getProjectCost( application ));
        bobData.getValue( "Source" ).setValue( new DocumentLink(project) );
    }
    /******************************************************************************************************************/
    /** Recalculate self with updated costs.
     *
     */
    public void calculateSelf( ComputationCache recalculateCache, boolean priceChanged ){

        Application application = bobData.getApplication();

        Value source = bobData.getValue( "Source" );
        if( (source != null) && !source.isNull() ){
            // The current local time is used as the pricing date unless a linked header with a
            // non-null date is found. Delivery notes and credit notes read their own header and
            // date fields.
            DateTime date = application.getLocalTime().now();
            String headerField = "Invoice";
            String dateField = "InvoiceDate";
            if( bobData.getType().equals( "DeliveryNoteLine" ) ){
                headerField = "DeliveryNote";
                dateField = "DeliveryNoteDate";
            }
            else if( bobData.getType().equals( "CreditNotesLine" )){
                headerField = "Credit";
                dateField = "CreditDate";
            }

            Document headerDoc = null;
            if( !bobData.getValue( headerField ).isNull() ){
                try {
                    headerDoc = bobData.followLink( headerField, false );
                    if ( (headerDoc != null) && (!headerDoc.getValue( dateField ).isNull())){
                        date = headerDoc.dateValue( dateField );
                    }
                }
                catch (DatastoreException ex) {
                    application.log( ex );
                }
                catch (AccessException e) {
                }
            }

            Document sourceDocument = null;
            try {
                sourceDocument = application.getDocument(  source.documentLinkValue()  );
            } catch (DatastoreException ex) {
                application.handleException( ex );
            } catch( AccessException ex ){
                application.handleException( ex );
            }

            // Full recalculation from the source only runs when the line has neither HoursOriginal
            // nor UnitPriceOriginal. If either field exists, the else branch at the end only
            // rounds AmountExternal to two decimals, and the hours and unit price the user set are
            // kept.
            if(!bobData.hasValue( "HoursOriginal" ) && !bobData.hasValue( "UnitPriceOriginal" )){

                //The PriceChanged boolean defines whether we got here after a price was put in/out of cache and hence changed
                //OR came here as part of a chain of recalculations.
                //When we came because a price changed -> recalculate
                //When we came as part of a chain we want to avoid to loose the price constraint, i.e. only recalculate the net-sum
                    if( sourceDocument != null ){
                        if( sourceDocument.getType().equals( "Job" ) ){
                            try {
                                // With priceChanged the amount is rebuilt from the current
                                // external job price at the header date. Without it, only
                                // UnitPrice is derived from the stored amount, so a price the user
                                // fixed on the line is not lost during a chain of recalculations.
                                if (priceChanged) {
                                    double hours = bobData.doubleValue( "Hours" );

                                    boolean ignoreResourceCost = false;
                                    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
                                    Document config = projectile.getCustomization( "Projectile" );
                                    if( (config != null ) && ( config.hasValue( "BillResourceCostSeparately") && config.booleanValue( "BillResourceCostSeparately") ) ){
                                        ignoreResourceCost = true;
                                    }


                                    double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( sourceDocument , projectile.getSettings(), date, recalculateCache, ignoreResourceCost );
                                    double externalCost = hours * hourlyPriceExternal;
                                    storeOriginalValues(bobData, externalCost, hours, externalCost);
                                }
                                else {
                                    double hours = bobData.doubleValue( "Hours" );
                                    double amount = bobData.doubleValue( "AmountExternal" );
                                    double price = 0;

                                    // A line with zero hours gets a unit price of 0 instead of a
                                    // division by zero. The same guard appears in every branch
                                    // below.
                                    if( hours != 0 ){
                                        price = amount / hours;
                                    }

                                    bobData.setValue( "UnitPrice", price );

                                    if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                    }
                                }

                            } catch (DatastoreException ex) {
                                application.handleException( ex );
                            }
                        }
                        else if( sourceDocument.getType().equals( "ItemSheet" ) ){
                            //Takes the price from the current selling price of the item.

                            Document item = null;
                            try {
                                DocumentLink itemLink = sourceDocument.documentLinkValue( "Item" );
                                itemLink.setAccessControl(false);
                                item =  application.getDocument( itemLink );
                            } catch (DataNotFoundException ex) {
                                application.log( ex );
                            } catch (AccessException ex) {
                                application.log( ex );
                            }
                            if (priceChanged){
                                if( item != null ){
                                    Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );

                                    double hours = bobData.doubleValue( "Hours" );
                                    double price = ipu.getSellingPrice();
                                    double externalCost = hours * price;

                                    storeOriginalValues(bobData, externalCost, hours, price);

                                    if(bobData.hasValue( "AmountExternal2" ) && sourceDocument.hasValue( "NetSellingAmount" ) && !sourceDocument.getValue( "NetSellingAmount" ).isNull() ) {
                                        //convert into invoice currency
                                        double currencyAmount = sourceDocument.doubleValue( "NetSellingAmount" );
                                        // NetSellingAmount is taken per unit, so it is multiplied
                                        // by the line's hours before conversion. For example, 12.5
                                        // × 4 = 50 in the source currency.
                                        currencyAmount *= hours;
                                        double convAmount = convertToBillingCurrency(application, sourceDocument, headerDoc, currencyAmount, sourceDocument.dateValue( "Date" ));
                                        bobData.setValue( "AmountExternal2", convAmount );

                                        if( hours != 0 ){
                                            bobData.setValue( "UnitPrice2", (convAmount / hours) );
                                        }


                                        // DoNotRecalculate is set before the save when the field
                                        // exists. The save passes false as its second argument,
                                        // and any failure of that save is swallowed.
                                        if(bobData.hasValue( "DoNotRecalculate" )){
                                            bobData.setValue( "DoNotRecalculate", true );
                                        }
                                        try{
                                            bobData.save( true, false );
                                        } catch ( Exception ex ){
                                            // ignored
                                        }

                                    }
                                }
                            }
                            else{
                                double hours = bobData.doubleValue( "Hours" );
                                double amount = bobData.doubleValue( "AmountExternal" );
                                double price = 0;

                                if( hours != 0 ){
                                    price = amount / hours;
                                }

                                bobData.setValue( "UnitPrice", price );

                                if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                 }
                            }
                        }

                        else if( sourceDocument.getType().equals( "Item" ) ){
                            if (priceChanged){
                                Item.ItemPriceUtil ipu = Item.getItemPrice( sourceDocument, date );

                                double hours = bobData.doubleValue( "Hours" );
                                double purchasePrice = ipu.getPurchasePrice();
                                double sellingPrice = ipu.getSellingPrice();
                                double internalCost = hours * purchasePrice;
                                double externalCost = hours * sellingPrice;

                                storeOriginalValues(bobData, externalCost, hours, sellingPrice);
                                bobData.getValue( "AmountInternal" ).setValue(internalCost);

                            }
                            else{
                                double hours = bobData.doubleValue( "Hours" );
                                double amount = bobData.doubleValue( "AmountExternal" );
                                double price = 0;

                                if( hours != 0 ){
                                    price = amount / hours;
                                }

                                bobData.setValue( "UnitPrice", price );

                                if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                }
                            }
                        }
                        else if( sourceDocument.getType().equals( "ResourceUsage" ) ){
                            if( priceChanged ){
                                double hours = bobData.doubleValue( "Hours" );

                                ResourceUsage resUtil = null;

                                    resUtil = new ResourceUsage( sourceDocument );

                                double[] prices = new double[2];
                                prices[0] = 0;
                                prices[1] = 0;
                                if (resUtil != null) {
                                    prices = resUtil.getPrices(false, true);
                                }

                                storeOriginalValues(bobData, (prices[1] * hours), hours, prices[1]);
                                bobData.getValue( "AmountInternal" ).setValue(prices[0] * hours);
                            }
                            else{
                                double hours = bobData.doubleValue( "Hours" );
                                double amount = bobData.doubleValue( "AmountExternal" );
                                double price = 0;

                                if( hours != 0 ){
                                    price = amount / hours;
                                }

                                bobData.setValue( "UnitPrice", price );

                                if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                }
                            }
                        }
                        else if( sourceDocument.getType().equals( "ResourceItem" ) ){
                            if( priceChanged ){
                                double hours = bobData.doubleValue( "Hours" );
                                double intern = 0;
                                double extern = 0;
                                if( !sourceDocument.getValue( "PriceInternal" ).isNull() ){
                                    intern = sourceDocument.doubleValue( "PriceInternal" );
                                }
                                if( !sourceDocument.getValue( "PriceExternal" ).isNull() ){
                                    extern = sourceDocument.doubleValue( "PriceExternal" );
                                }

                                bobData.getValue( "AmountInternal" ).setValue( intern * hours );
                                storeOriginalValues( bobData, (extern * hours), hours, extern);
                            }
                            else{
                                double hours = bobData.doubleValue( "Hours" );
                                double amount = bobData.doubleValue( "AmountExternal" );
                                double price = 0;

                                if( hours != 0 ){
                                    price = amount / hours;
                                }

                                bobData.setValue( "UnitPrice", price );

                                if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                }
                            }
                        }
                        else if( sourceDocument.getType().equals( "Budget" ) ){
                            if (priceChanged){
                                if (!sourceDocument.getValue( "Amount" ).isNull() && !sourceDocument.getValue( "Item" ).isNull()) {
                                    double amountInBudget = sourceDocument.doubleValue( "Amount" );
                                    double amountInPosition = bobData.doubleValue( "Hours" );
                                    // The budget amounts are rescaled only when both quantities
                                    // are positive and differ by more than 0.001. For example, a
                                    // budget of 10 units with BudgetIntern 500 and a position of 4
                                    // units gives 50 per unit and an internal amount of 200. An
                                    // equal quantity leaves the line as created.
                                    if (amountInPosition > 0 && amountInBudget > 0 && !MathUtils.equal( amountInPosition, amountInBudget, 0.001)){
                                        double internalPerUnit = sourceDocument.doubleValue( "BudgetIntern" ) / amountInBudget;
                                        bobData.setValue( "AmountInternal", internalPerUnit * amountInPosition );

                                        double externalPerUnit = sourceDocument.doubleValue( "BudgetExtern" ) / amountInBudget;
                                        storeOriginalValues( bobData, externalPerUnit * amountInPosition, amountInPosition, externalPerUnit );
                                    }
                                }
                            }
                            else{
                                double hours = bobData.doubleValue( "Hours" );
                                double amount = bobData.doubleValue( "AmountExternal" );
                                double price = 0;

                                if( hours != 0 ){
                                    price = amount / hours;
                                }

                                bobData.setValue( "UnitPrice", price );

                                if( bobData.hasValue( "AmountExternalOriginal" ) ){
                                }
                            }
                        }

                        else if( sourceDocument.getType().equals( "ForeignInvoiceLine" ) ){
                            if(sourceDocument.hasValue( "NumberItemDbl" ) && sourceDocument.doubleValue( "NumberItemDbl" )  > 0 && sourceDocument.hasValue( "Item" ) && !sourceDocument.getValue( "Item" ).isNull()){
                                Value useNumberForBilling = sourceDocument.getProperty( "NumberItemDbl", "UseNumberForBilling" );
                                if(useNumberForBilling != null && !useNumberForBilling.isNull() && useNumberForBilling.booleanValue() ){
                                    if ( priceChanged ) {
                                        try {
                                            DocumentLink il = sourceDocument.documentLinkValue( "Item");
                                            il.setAccessControl(false);
                                            Document item =  application.getDocument( il );

                                            double price = bobData.doubleValue( "UnitPrice" );
                                            if( item != null ){
                                                Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );
                                                price = ipu.getSellingPrice();
                                            }
                                            double hours = bobData.doubleValue( "Hours" );
                                            double amount = price * hours;
                                            amount = Value.round( amount, 2 );

                                            storeOriginalValues(bobData, amount, hours, price);
                                        } catch (Exception ex) {
                                            application.log( ex );
                                        }
                                    }
                                    else {
                                        double amount = bobData.doubleValue( "AmountExternal" );
                                        double hours = bobData.doubleValue( "Hours" );
                                        // Hours are rounded to two decimals before dividing. For
                                        // example, 3.333 hours and an amount of 100 give 100 /
                                        // 3.33 ≈ 30.03.
                                        hours = Value.round( hours, 2 );
                                        if( hours != 0 ){
                                            double unitPrice = amount / hours;
                                            bobData.setValue( "UnitPrice", unitPrice );
                                        }
                                    }
                                }
                            }
                        }
                    }

            }
            // The trade discount is applied after any recalculation above, so it always works on
            // the final amounts. This applies to invoice lines only.
            if( bobData.getType().equals( "InvoiceLine" ) ){
                InvoiceLine.calculateTradeDiscount( bobData, false );
            }

        }
        else{
            // With no source link the line is only normalised: AmountExternal is rounded to two
            // decimals and nothing else is touched.
            bobData.setValue( "AmountExternal", Value.round(bobData.doubleValue( "AmountExternal" ), 2) );
        }
    }


    /******************************************************************************************************************/
    /** Returns the document representing the position.
     *
     * @return Full position document
     */
    public Document getDocument(){
        return super.bobData;
    }


    /******************************************************************************************************************/
    /** Returns the associated project.
     *
     * @return Associated project bob
     */
    @Override
    public Project getProject() {
        String type = bobData.getType();
        String headerField = "";
        // Any line that is not an InvoiceLine is resolved through DeliveryNote.
        if (type.equals( "InvoiceLine" ) ){
            headerField = "Invoice";
        }
        else {
            headerField = "DeliveryNote";
        }
        try {
            Document project = bobData.followLinks( headerField + ".Project", false, false, true, false );
            return project != null ? new Project( project ) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            // Denied access yields null, but a dangling link is turned into an unchecked
            // exception.
            throw new RuntimeException( "Broken link from '" + bobData + "' via " + headerField + ".Project" );
        }
    }


    /******************************************************************************************************************/
    /** Stores amount, hours and price in the *Original value fields of the position.
     *
     * @param position
     * @param amount
     * @param hours
     * @param price
     */
    public static void storeOriginalValues(Document position, double amount, double hours, double price){

        // The displayed amount is rounded to two decimals, while AmountExternalOriginal2 keeps the
        // unrounded value. For example, 10.004 becomes 10.0.
        double rounded = Value.round( amount, 2 );

        if(position.hasValue( "AmountExternalOriginal" ) ){
            position.setValue( "AmountExternalOriginal", rounded );
        }

        // AmountExternal is always written. The Original fields are written only where the
        // document type defines them.
        position.setValue( "AmountExternal", rounded );

        if( position.hasValue( "AmountExternalOriginal2" ) ){
            position.setValue( "AmountExternalOriginal2", amount );
        }

        if( position.hasValue( "HoursOriginal" ) ){
            position.setValue( "HoursOriginal", hours );
        }

        if(position.hasValue( "UnitPriceOriginal" )){
            position.setValue( "UnitPriceOriginal", price );
        }
    }



    /** Copies the note from the jobs occupation and the jobs note into the invoice line
     * @param document - InvoiceLine document
     * @throws com.infodesire.v20.datastore.DatastoreException if something un/forseen with the datastore occurs
     * @throws com.infodesire.v20.access.AccessException if our access rights are insufficient for this action
     */
    public static void copyNote(Document document) throws DatastoreException, AccessException {

        Document sourceDoc = null;
        if ( !document.getValue( "Source" ).isNull() ) {
            sourceDoc = document.followLink( "Source", false);
            if (sourceDoc != null && sourceDoc.getType().equals( "Job" )){
                Document occupationDoc = sourceDoc.followLink( "Occupation", false);
                String note = "";
                if (occupationDoc != null && (!occupationDoc.getValue( "Note" ).isNull())) {
                    note = occupationDoc.stringValue( "Note" );
                }
                // The job's own note overrides the occupation's note. It is written only when the
                // Note field has CopyNote set.
                if (!sourceDoc.getValue( "Note" ).isNull()) {
                    note = sourceDoc.stringValue( "Note" );
                }
                if ( (document.getProperty( "Note", "CopyNote") != null) && (document.getProperty( "Note", "CopyNote").booleanValue()) ){
                    document.setValue( "Note", note );
                }
            }
        }
    }


    /** Checks and converts source-amount into invoice-amount in case invoice and item in different currencies
     * @param application application context
     * @param document  item document
     * @param invoice   invoice document
     * @param amount amount to convert
     * @param date date for exchange rate
     * @return converted amount - value of amount if no currency conversion necessary
     */
    public static double convertToBillingCurrency(Application application, Document document, Document invoice, double amount, DateTime date){
        double convAmount = amount;

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Currency currency = projectile.getDefaultCurrency();

        Currency invoiceCurrency = projectile.getDefaultCurrency();
        Document project= null;
        Document invoiceCurrDoc = null;
        // Target currency precedence: the invoice currency, then the project currency, then the
        // default currency.
        if ( document.hasValue( "Project" ) ){
            try {
                project = document.followLink( "Project", false );
                if( project != null ){
                    if( project.hasValue( "Currency" ) && !project.getValue( "Currency" ).isNull() ){
                        invoiceCurrDoc = project.followLink( "Currency", false );
                    }
                }
            } catch (DatastoreException ex) {
                application.log( ex );
            } catch (AccessException ex) {
            }
        }
        if( invoice.hasValue( "Currency" ) && !invoice.getValue( "Currency" ).isNull()  ){
            try {
                invoiceCurrDoc = invoice.followLink( "Currency", false );
            } catch (DatastoreException e) {
                application.log( e );
            } catch( AccessException ex){
            }
        }

        if(invoiceCurrDoc != null){
            invoiceCurrency = new Currency( invoiceCurrDoc );
        }


        String currencyField = "Currency";

        // These source types keep their amounts in LocalCurrency; all others use Currency.
        if ( document.getType().equals( "Drive" ) || document.getType().equals( "Travel" ) || document.getType().equals( "ItemSheet" )
                || document.getType().equals( "Contract" ) )  {
            currencyField = "LocalCurrency";
        }

        if( document.hasValue( currencyField ) && !document.getValue( currencyField ).isNull() ) {
            Document currDoc = null;
            try{
               currDoc = document.followLink( currencyField, false );
            } catch (DatastoreException e) {
                application.log( e );
            } catch( AccessException ex){
            }
            if(currDoc != null){
                currency = new Currency( currDoc );
            }
        }

        MoneyExchange moneyExchange;
        try {
            moneyExchange = projectile.getMoneyExchange();
            // When no exchange rate exists the amount is returned unconverted, and the failure is
            // only logged.
            convAmount = moneyExchange.convert( amount, currency.getPrintConstant(), invoiceCurrency.getPrintConstant(), date);
        }
        catch (NoExchangeRateException ex) {
            application.log( ex );
        }

        return convAmount;
    }


    /**
     * Collects the hours, external costs and time-tracking references of one price and occupation
     * group. One invoice or delivery note line is created from each instance.
     */
    public static class PositionData {
    	private double time;
    	private double externalCost;
    	private double externalCostProjectCurrency;
        private List<Document> timeTrackings = new ArrayList<Document>();
        private List<IndexedPeriod> indexedPeriods = new ArrayList<IndexedPeriod>();
        private double hourlyPriceExternal;
    	private double hourlyPriceExternalProjectCurrency;
    	private Value occupation;
        private boolean fromForeignInvoiceLine = false;


        /**
         * Totals start at zero. The prices and the occupation are fixed at construction and form
         * the group's identity.
         */
        public PositionData(double hourlyPriceExternal, double hourlyPriceExternalProjectCurrency, Value occupation) {
        	this.hourlyPriceExternal = hourlyPriceExternal;
        	this.hourlyPriceExternalProjectCurrency = hourlyPriceExternalProjectCurrency;
        	this.occupation = occupation;
        }

        public void addTime(double time) {
            this.time += time;
        }

        public void addExternalCost(double cost) {
            this.externalCost += cost;
        }

        public void addExternalCostProjectCurrency(double cost) {
            this.externalCostProjectCurrency += cost;
        }

        public void addTimeTracking(Document ttDoc) {
            this.timeTrackings.add( ttDoc );
        }

        public void addPeriod(Document  timeTracking, int index){
            this.indexedPeriods.add(new IndexedPeriod(timeTracking, index));
        }

        public double getHourlyPriceExternal() {
            return hourlyPriceExternal;
        }

        public double getHourlyPriceExternalProjectCurrency() {
        	return hourlyPriceExternalProjectCurrency;
        }

        public Value getOccupation() {
        	return occupation;
        }

        public double getTime() {
            return time;
        }

        public double getExternalCost() {
            return externalCost;
        }

        public double getExternalCostProjectCurrency() {
        	return externalCostProjectCurrency;
        }

        public void setfromForeignInvoiceLine(boolean foreign) {
            this.fromForeignInvoiceLine = foreign;
        }

        public boolean getfromForeignInvoiceLine() {
            return fromForeignInvoiceLine;
        }

        /**
         * Links each collected time tracking to the header and to the line, then saves and logs
         * it. This happens only for invoice headers, and failures per document are logged, not
         * thrown.
         */
        public void markTimeTrackings(Document header, Document line) {
            if ( (header != null) && header.getType().equals("InvoiceHeader")) {
                for (int t=0;t<this.timeTrackings.size();t++){
                    Document ttDoc = this.timeTrackings.get(t);
                    ttDoc.setValue( "InvoiceHeader", header.createDocumentLink() );
                    if( ttDoc.hasValue( "InvoiceLine" ) ) {
                        ttDoc.setValue( "InvoiceLine", line.createDocumentLink() );
                    }
                    try {
                        ttDoc.save( true, false );
                        String ttDesc = ttDoc.getDisplayName();
                        if( !  ttDoc.getValue( "Start" ).isNull() ){
                            ttDesc += " | " + ttDoc.stringValue( "Start" );
                        }
                        if( !ttDoc.getValue( "End" ).isNull() ){
                            ttDesc += " - " + ttDoc.stringValue( "End" ) + " | ";
                        }
                        BillingUtils.logBilling(line.getApplication(), Position.class.getSimpleName() + " Marked " + line.getDisplayName() + " / " + ttDesc );
                    } catch (Exception ex) {
                        header.getApplication().log( ex );
                    }
                }
            }
        }

        /**
         * Links single periods by index to the header and the line. The indexes must still match
         * the periods of each time tracking.
         */
        public void markTimePeriods(Document header, Document line){
            if ( (header != null) && header.getType().equals("InvoiceHeader")) {
                Application application = header.getApplication();
                for (int p=0;p<this.indexedPeriods.size() ;p++){
                    IndexedPeriod ip = this.indexedPeriods.get(p);
                    try {
                        TimeTracking.setInvoice( ip.getTimeTracking(), ip.getIndex(), header.createDocumentLink() );
                        TimeTracking.setInvoiceLine( ip.getTimeTracking(), ip.getIndex(), line.createDocumentLink() );
                    }
                    catch (AccessException ex){
                        application.log( ex );
                    }
                    catch (DatastoreException ex){
                        application.log( ex );
                    }
                    catch (ApplicationException ex){
                        application.log( ex );
                    }
                }
            }
        }
    }

    /**
     * Pairs a time-tracking document with the index of one of its periods.
     */
    public static class IndexedPeriod{

        private Document timeTrackingDoc;
        private int index;

        public IndexedPeriod( Document ttDoc, int index ) {
           this.timeTrackingDoc = ttDoc;
            this.index = index;
        }

        public Document getTimeTracking(){
            return this.timeTrackingDoc;
        }

        public int getIndex(){
            return this.index;
        }
    }

    /************************************************************************************************************/
    /*  Checks that the effort date of the source document (e.g. date of receipt, begin of drive or travel,
    *   date of itemsheet) is not after the end of the invoice date frame.
    */
    public static boolean matchesInvoiceDateFrame(Document invoice, Document source) {
        // Missing arguments count as a match.
        boolean match = true;
        if( (invoice == null) || (source == null) ){
            return match;
        }

        // Build the invoice date frame.
        DateTime invoiceStart = null;
        DateTime invoiceEnd = null;

        if( ! invoice.getValue( "DateBegin" ).isNull() ){
            invoiceStart = invoice.dateValue( "DateBegin" );
        }
        if( ! invoice.getValue( "DateEnd" ).isNull() ) {
            invoiceEnd = invoice.dateValue( "DateEnd" );
        }


        // Only the end of the frame is checked; a source dated before the start still matches.
        if((invoiceStart != null) || (invoiceEnd != null)) {

            if( invoiceEnd != null ){

                DateTime effortDate = null;
                if( source.getType().equals( "Receipt" ) || source.getType().equals( "ItemSheet" )) {
                    effortDate = source.dateValue( "Date" );
                }
                else if( source.getType().equals( "Drive" ) ){
                    effortDate = source.dateValue( "DriveBegin" );
                }
                else if( source.getType().equals( "Travel" ) ){
                    effortDate = source.dateValue( "TimeBegin" );
                }
                else if( source.getType().equals( "ForeignInvoiceLine" ) ){
                    try {
                        DatedValue dv = source.getLinkedValue( null, "Invoice.InvoiceDate", false, false, null, null, false );
                        if ((dv != null) && (dv.getValue() != null) && !dv.getValue().isNull()) {
                            effortDate = dv.getValue().dateValue();
                        }
                    } catch (DataNotFoundException e) {
                        invoice.getApplication().log( e );
                    } catch (AccessException e) {
                        invoice.getApplication().log( e );
                    }
                }
                if ( effortDate != null ) {
                    // Sources dated on or before the frame end match. Unknown source types, and
                    // sources with no date, always match.
                    match = (invoiceEnd.compare( effortDate ) >= 0);
                }
            }
        }
        return match;
    }

    /** Looks for and removes/sets invoice header in source document.
     *
     * @param source                         Document that links to the invoice
     * @param invoice                        InvoiceHeader document
     * @param remove                         true: Searches for and removes the invoice header link in the source
     *                                          document that links to the invoice header document passed as parameter.
     *                                       false: Links to invoice header
     * @param line                           Used to check if the source doc is actually linked to this line.
     */

    public static void setInvoiceInSource( Document source, Document invoice, boolean remove, Document line ){

        if (source != null) {
            Application application = source.getApplication();
            if (source.hasValue( "InvoiceHeader" ) ) {
                if (remove) {
                    // The header is cleared only when this line's invoice is the one the source
                    // points to.
                    if (line.getValue( "Invoice" ).compareTo( (byte)0, source.getValue( "InvoiceHeader" ))) {
                        source.setValue( "InvoiceHeader", new Value( "" ) );
                    }
                } else if( invoice.getChangeState().isPersistent() ){
                    source.setValue( "InvoiceHeader", invoice.createDocumentLink() );
                }
                try {

                    // Enforce to save the source document, otherwise the changes may not be visible for the next datastore query.
                    if ( remove || invoice.getChangeState().isPersistent() ){
                        // Actions are switched off around the save and switched back on in both
                        // catch blocks. An exception of any other type would leave them off.
                        source.getDatastore().activateActions(false);
                        source.save( true, false );
                        source.getDatastore().activateActions(true);
                    }

                    // Refresh the open views of a payment plan
                    if ( source.getType().equals("PaymentPlan") ){

                        source.rightsChanged();
                        // Need to close and reopen the callerView so that the state after the deletion of the invoice link is immediately visible.
                        Set<View> callerViews = (Set<View>) (Set) application.getViewManager().getViewsForDocument( new DocumentLink( source ) );
                        // Each open view of the payment plan is closed without a warning about
                        // unsaved data and reopened, so the changed invoice link is shown.
                        for (View cv : callerViews) {
                            if (cv != null) {
                                cv.setWarnUnsavedData(false);
                                application.close(cv);
                                application.show(source);
                            }
                        }
                    }


                }
                catch ( DatastoreException ex ){
                    source.getDatastore().activateActions(true);
                    application.log( ex );
                }
                catch( ApplicationException ex ){
                    source.getDatastore().activateActions(true);
                    application.log( ex );
                }

            }
        }
    }

    /*** utility to calculate the project part percentage of a travel
     *
     * @param document document of source
     * @param invoice invoice
     * @return project part percentage
     */
    private double getProjectPartPercentage(Document document, Document invoice){
        double partPercent = 1;

        if(!document.getValue("Travel").isNull()){
            try {
                Document travel = document.followLink("Travel", false);
                if(travel != null){
                    ValueList travelProjectParts = travel.collectionValue("TravelProjectParts");
                    // When several parts point to the invoice's project, the last one wins. The
                    // default share is 1, so without a matching part the full amount applies.
                    for(int p = 0; p < travelProjectParts.size(); p++){
                        Value part = travelProjectParts.get(p);
                        if(part != null && !part.isNull()){
                            DocumentLink partLink = part.documentLinkValue();
                            partLink.setAccessControl(false);
                            Document partDoc = application.getDocument(partLink);
                            if(partDoc != null && partDoc.getValue("Project").equals(invoice.getValue("Project"))){
                                // The percentage is stored as 0–100. For example, 25 becomes 0.25.
                                partPercent = partDoc.doubleValue("Percentage") / 100;
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                application.log(ex);
            }
        }

        return partPercent;
    }
}
