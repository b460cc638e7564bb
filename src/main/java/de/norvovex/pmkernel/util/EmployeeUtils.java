package de.norvovex.pmkernel.util;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.delegation.DelegationManager;
import com.infodesire.v20.access.password.PasswordManager;
import com.infodesire.v20.access.password.PasswordManagerConfig;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.dialog.Message;
import com.infodesire.v20.gui.velocity.util.VelocityUtils;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.mail.mail2.EntityBasedMailRecipient;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.UnitDocument;
import de.norvovex.project.ForeignInvoice;
import de.norvovex.project.Travel;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileDirectoryService;
import de.norvovex.util.InvalidDateException;
import de.norvovex.util.QueryUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class EmployeeUtils {

    public static final String CONTRACT_ALTER="alter",
                               CONTRACT_CREATE="create",
                               CONTRACT_DELETE="delete",
                               NOT_LAST="not last",
                               BOOKING_OVERLAP="overlap";

    public static double getTrackedTime(
        Document employee, DateTime begin, DateTime end, boolean accessControl ) {

        Application application = employee.getApplication();

        double trackedTime = 0;

        Query query = new Query();
        query.setAccessControl( accessControl );
        query.setDocumentType( DocumentType.TIME_TRACKING );
        // Requesting only the Time field keeps the loaded tracking documents small, as only that
        // field is summed.
        query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Time" ) );

        if( begin != null ) {

            query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
        }

        if( end != null ) {

            query.add( Query.exp( "Date", "<=", new Value( end ) ) );
        }

        // Tracking entries are matched to the employee through their job link, not a direct
        // employee field.
        query.add( Query.exp( "Job", "->", "Job" ) );
        query.add( Query.exp( "Job.Employee", "=", new Value( employee.createDocumentLink() ) ) );

        CollectionDocument tts = application.performQuery( query );

        for( int i= 0; i < tts.getDocumentCount(); i++ ) {

            Document ttDoc = tts.getDocument( i );
            trackedTime += ttDoc.doubleValue( "Time" );
        }

        return trackedTime;
    }

    public static double getAbsentTimes(
        Document employee, DateTime begin, DateTime end ) {

        double result = 0;

        if( employee == null ) return result;

        Application application = employee.getApplication();

        Query q = new Query();
        q.setDocumentType( "WorkingTime" );
        q.setAccessControl( false );
        q.addQueryExpression( new QueryExpression( "Employee", ( byte ) 0, new Value( new DocumentLink( employee ) ) ) );

        // Presence values for present and planned presence are filtered out so only absences add
        // to the duration sum.
        q.add( Query.exp( "Presence", "!=", new Value ( WorkingTimeType.PRESENT.toString() ) ) );
        q.add( Query.exp( "Presence", "!=", new Value ( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );

        if( begin != null ) {

            q.add( Query.exp( "Date", ">=", new Value( begin ) ) );
        }

        if( end != null ) {

            q.add( Query.exp( "Date", "<=", new Value( end ) ) );
        }

        List<Value> excludePresences = WorkingTimeType.excludedPresencesForFlexTime( application, employee );
        final int max = excludePresences.size();

        QueryExpression[] exp = new QueryExpression[ max ];

        for( int e = 0; e < max; e++ )
        {
            exp[ e ] = Query.exp( "Presence", "!=", excludePresences.get( e ) );
        }
        // Presences excluded from flex time are joined into one combined expression built from the
        // list.
        q.add( new QueryExpression( true, exp ) );

        List<WorkingTimeType> preliminaryAbsences = WorkingTimeType.getAllPreliminary();
        // Preliminary absence types are left out, so only settled absences count.
        for( WorkingTimeType type : preliminaryAbsences )
        {
            q.add( Query.exp( "Presence", "!=", new Value( type.toString() ) ) );
        }

        CollectionDocument workingTimes = application.performQuery( q );

        for( int i= 0; i < workingTimes.getDocumentCount(); i++ ) {

            Document workingTime = workingTimes.getDocument( i );
            result += workingTime.doubleValue( "Duration" );
        }

        return result;
    }

    public static double findEmployeeCosts(
        Document employee, DateTime begin, DateTime end, boolean accessControl ) {

        Application application = employee.getApplication();

        double employeeCosts = 0;

        // Costs use the date range for travels, receipts and drives; turnover below ignores the
        // range when gathering them.
        CollectionDocument travels = findTravels( employee, begin, end, accessControl, true );
        employeeCosts += sumCollectionDocument( travels, "Sum" );

        CollectionDocument receipts = findReceipts( employee, begin, end, accessControl, true );
        employeeCosts += sumCollectionDocument( receipts, "Amount" );

        CollectionDocument drives = findDrives( employee, begin, end, accessControl, true );
        employeeCosts += sumCollectionDocument( drives, "Amount" );

        Query query = new Query();
        query.setDocumentType( "ForeignInvoiceLine" );

        query.add( Query.exp( "ForeignInvoiceLine.Invoice", "->", "ForeignInvoice" ) );
        // Only lines of billed foreign invoices count, dated by the invoice date rather than the
        // line.
        query.add( Query.exp( "ForeignInvoice.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
        query.add( Query.exp( "ForeignInvoiceLine.Employee", "=", new Value( employee.createDocumentLink() ) ) );

        if( begin != null ) {

            query.add( Query.exp( "ForeignInvoice.InvoiceDate", ">=", new Value( begin ) ) );
        }

        if( end != null ) {

            query.add( Query.exp( "ForeignInvoice.InvoiceDate", "<=", new Value( end ) ) );
        }

        CollectionDocument foreignInvoiceLines = application.performQuery( query );

        employeeCosts += sumCollectionDocument( foreignInvoiceLines, "AmountInternal" );

        return employeeCosts;
    }

    public static double findEmployeeTurnover(
        Document employee, DateTime begin, DateTime end, boolean accessControl ) {

        Application application = employee.getApplication();
        Projectile projectile = ( Projectile ) application.getComponentOfType( Projectile.class );

        double employeeTurnover = 0;

        List<Document> allCosts = new ArrayList<Document>();

        CollectionDocument travels = findTravels( employee, begin, end, accessControl,  false );
        CollectionDocument receipts = findReceipts( employee, begin, end, accessControl, false );
        CollectionDocument drives = findDrives( employee, begin, end, accessControl, false );

        Query query = new Query();
        query.setAccessControl( accessControl );
        query.setDocumentType( "ForeignInvoice" );
        query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
        query.add( Query.exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
        CollectionDocument foreignInvoices = application.performQuery( query );

        for(int i = 0; i < foreignInvoices.getDocumentCount(); i++){

            ForeignInvoice forInvUtil = new ForeignInvoice( foreignInvoices.getDocument( i ) );
            CollectionDocument lines = forInvUtil.getLines();

            addToList( allCosts, lines );
        }

        addToList( allCosts, travels );
        addToList( allCosts, receipts );
        addToList( allCosts, drives );

        query = new Query();
        query.setAccessControl( accessControl );
        query.setDocumentType( "InvoiceLine" );
        query.add( Query.exp( "InvoiceLine.Invoice", "->", "InvoiceHeader" ) );
        query.add( Query.exp( "InvoiceHeader.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
        // Invoice lines are loaded in packages by their Source link to every collected cost
        // document, then restricted to billed invoices.
        CollectionDocument invoiceLines = projectile.bulkLoad( query, projectile.getQueryPackages( "Source", "=", allCosts ) );

        // The date range is applied only here, when turnover is calculated from the matching
        // invoice lines.
        employeeTurnover = Turnover.calculateTurnover( invoiceLines, begin, end, false, true );

        return employeeTurnover;
    }

    public static CollectionDocument findOverlappingTravels(
        Document employee, DateTime begin, DateTime end ) {

        return findTravels( employee, begin, end, false, true, true );
    }

    public static CollectionDocument findOverlappingTravels(
        Document employee, DateTime begin, DateTime end, boolean inclusive ) {

        return findTravels( employee, begin, end, false, true, inclusive );
    }

    private static CollectionDocument findTravels(
        Document employee, DateTime begin, DateTime end, boolean accessControl, boolean useDates ) {

        return findTravels( employee, begin, end, accessControl, useDates, true );
    }

    private static CollectionDocument findTravels(
        Document employee, DateTime begin, DateTime end, boolean accessControl, boolean useDates, boolean inclusive ) {

        Application application = employee.getApplication();

        CollectionDocument travels = new CollectionDocument( application );

        Query query = new Query();
        query.setDocumentType( "Travel" );
        query.setAccessControl( accessControl );
        query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );

        DocumentTemplate travelTemplate = application.getTemplate( "Travel" );
        // When the template defines AllowOverlapping, travels flagged as allowed to overlap are
        // left out of the search.
        if( ( travelTemplate != null ) && ( travelTemplate.hasValue( "AllowOverlapping" ) ) )
        {
            query.add( Query.exp( "AllowOverlapping", "=", new Value( false ) ) );
        }

        if( useDates ) {

            QueryExpression intervalExp = Travel.getTravelIntervalQuery( begin, end, inclusive );

            // Inclusive mode uses only the interval query; without dates on either side no date
            // filter is added.
            if( inclusive ) {

                if( intervalExp !=null ) {

                    query.add( intervalExp );
                }
            }
            else {

                // Exclusive mode also adds travels whose begin or end equals the bounds exactly,
                // joined into the interval expression or forming their own alternative when there
                // is none.
                QueryExpression beginExpr = Query.exp( "TimeBegin", "=", new Value( begin ) );
                QueryExpression endExpr = Query.exp( "TimeEnd", "=", new Value( end ) );

                if( intervalExp == null ) {

                    intervalExp = new QueryExpression( false, beginExpr, endExpr );
                }
                else {

                    intervalExp.add( beginExpr );
                    intervalExp.add( endExpr );
                }
                query.add( intervalExp );
            }
        }

        travels = application.performQuery( query );

        return travels;
    }

    private static CollectionDocument findReceipts(
        Document employee, DateTime begin, DateTime end, boolean accessControl, boolean useDates ) {

        Application application = employee.getApplication();

        CollectionDocument receipts = new CollectionDocument( application );

        Query query = new Query();
        query.setDocumentType( "Receipt" );
        query.setAccessControl( accessControl );
        query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );

        if( useDates ) {

            if( begin != null ) {

                query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
            }

            if( end != null ) {

                query.add( Query.exp( "Date", "<=", new Value( end ) ) );
            }
        }

        // Only receipts without a travel are counted, since receipts attached to a travel would
        // otherwise be counted twice with the travel sum.
        query.add( Query.exp( "Travel", "=", new Value( "" ) ) );

        receipts = application.performQuery( query );

        return receipts;
    }

    private static CollectionDocument findDrives(
            Document employee, DateTime begin, DateTime end, boolean accessControl, boolean useDates) {

        Application application = employee.getApplication();

        CollectionDocument drives = new CollectionDocument( application );

        Query query = new Query();
        query.setDocumentType( "Drive" );
        query.setAccessControl( accessControl );
        query.add(Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );

        if( useDates ) {

            QueryExpression intervalExp = QueryUtils.getIntervalQuery(
                    begin, end, "DriveBegin", "DriveEnd" );

            if( intervalExp !=null ) {

                query.add( intervalExp );
            }
        }

        // Drives bound to a travel are excluded for the same reason as receipts.
        query.add( Query.exp( "Travel", "=", new Value( "" ) ) );

        drives = application.performQuery( query );

        return drives;
    }

    /**
     * Each tracked document (travel, receipt, drive) defines the
     * begin and end date and time. Return the earliest date from the set of
     * tracked documents.
     */
    public static DateTime getTrackingDocumentsStart( Document employee ) {

        DateTime first = null;

        // With access control on and dates off, all visible documents of each kind are scanned.
        CollectionDocument travels = findTravels( employee, null, null, true, false );
        CollectionDocument receipts = findReceipts( employee, null, null, true, false );
        CollectionDocument drives = findDrives( employee, null, null, true, false );

        first = getFirstDateOfType( travels, "Travel", first );
        first = getFirstDateOfType( receipts, "Receipt", first );
        first = getFirstDateOfType( drives, "Drive", first );

        return first;
    }

    /**
     * traverse each document in list
     * return lowest date
     *
     * @return first date that has a value or null if no date found
     */
    protected static DateTime getFirstDateOfType( CollectionDocument documents, String type, DateTime first ) {

        String beginField = "Date";
        // Receipts use Date, travels TimeBegin and drives DriveBegin as their begin.
        if( type.equals( "Travel" ) )
        {
            beginField = "TimeBegin";
        }
        else if( type.equals( "Drive" ) )
        {
            beginField = "DriveBegin";
        }

        for( int i = 0; i < documents.getDocumentCount(); i++ )
        {
            Document document = documents.getDocument( i );
            // Documents lacking the begin field are skipped; the passed-in first value is kept if
            // none is earlier.
            if( document.hasValue( beginField ) )
            {
                DateTime docDate = document.dateTimeValue( beginField );
                if(  first == null )
                {
                    first = docDate;
                }
                else if( docDate.compare( first ) < 0 )
                {
                    first = docDate;
                }
            }
        }

        return first;
    }

    /**
     * Each tracked document (travel, receipt, drive) defines the
     * begin and end date and time. Return the latest date from the set of
     * tracked documents.
     */
    public static DateTime getTrackingDocumentsEnd( Document employee ) {

        DateTime last = null;

        CollectionDocument travels = findTravels( employee, null, null, true, false );
        CollectionDocument receipts = findReceipts( employee, null, null, true, false );
        CollectionDocument drives = findDrives( employee, null, null, true, false );

        last = getLastDateOfType( travels, "Travel", last );
        last = getLastDateOfType( receipts, "Receipt", last );
        last = getLastDateOfType( drives, "Drive", last );

        return last;
    }

    /**
     * traverse each document in list
     * return highest date
     *
     * @return last date that has a value or null if no date found
     */
    protected static DateTime getLastDateOfType( CollectionDocument documents, String type, DateTime last ) {

        String endField = "Date";
        if( type.equals( "Travel" ) )
        {
            endField = "TimeEnd";
        }
        else if( type.equals( "Drive" ) )
        {
            endField = "DriveEnd";
        }

        for( int i = 0; i < documents.getDocumentCount(); i++ )
        {
            Document document = documents.getDocument( i );
            if( document.hasValue( endField ) )
            {
                DateTime docDate = document.dateTimeValue( endField );
                if(  last == null )
                {
                    last = docDate;
                }
                else if( last.compare( docDate ) < 0 )
                {
                    last = docDate;
                }
            }
        }

        return last;
    }

    private static double sumCollectionDocument( CollectionDocument cd, String amountField ) {

        double sum = 0;

        for( int i = 0; i < cd.getDocumentCount(); i++ )
        {
            Document doc =  cd.getDocument( i );

            // Empty amount fields add nothing instead of a zero read.
            if( doc.hasValue( amountField ) ) {

                sum += doc.doubleValue( amountField );
            }
        }
        return sum;
    }

    private static void addToList( List<Document> list, CollectionDocument cd ) {

        for( int i = 0; i < cd.getDocumentCount(); i++ )
        {
            list.add( cd.getDocument( i ) );
        }
    }

    /**
     * Returns the absence of the employee at the given date. Absences are
     * loaded for the hinted period and kept in the computation cache, which
     * is extended when the date lies outside the cached period.
     */
    public static WorkingTime getAbsence(
        Date date, Employee employee,
        Date startHint, Date endHint,
        ComputationCache computationCache ) {

        DateList<WorkingTime> absences = null;

        if( computationCache != null ) {

            absences = computationCache.getAbsences( employee );
        }

        // The cache is reused only when it already covers the date; otherwise the period is
        // widened to the hints and only the missing parts are loaded.
        if( ( absences == null ) || ( !absences.includes( date ) ) ) {

            DateTime start = new DateTime( date );
            DateTime end = new DateTime( date );

            if( startHint != null ) {

                if( startHint.before( start.getTime() ) ) {

                    start = new DateTime( startHint );
                }
            }

            if( endHint != null ) {

                if( endHint.after( end.getTime() ) ) {

                    end = new DateTime( endHint );
                }
            }

            // With no cached list the whole hinted period is fetched in one call and, when a cache
            // exists, stored for later dates.
            if( absences == null ) {

                absences = employee.findAbsences( start.getTime(), end.getTime() );

                if( computationCache != null ) {

                    computationCache.putAbsences( employee, absences );
                }
            }
            else {

                TimePeriod cachePeriod = new TimePeriod(
                    absences.getStart(), absences.getEnd() );

                TimePeriod newPeriod = new TimePeriod(
                    start, end );

                // Only the gaps between the cached period and the requested one are queried, so
                // absences already held are not loaded twice.
                TimePeriods extensions = cachePeriod.extendToInclude( newPeriod );

                for( Iterator<TimePeriod> i = extensions.iterator(); i.hasNext(); ) {

                    TimePeriod extension = i.next();

                    DateList<WorkingTime> moreAbsences =
                        employee.findAbsences(
                            extension.getStart().getTime(),
                            extension.getEnd().getTime() );

                    absences.addAll( moreAbsences );
                }
            }
        }

        // The result may be null when the employee has no absence on that date.
        return absences.get( date );
    }

    public static CollectionDocument getAbsenceRelevantForDelegations( Application application, Document employee, DateTime start, DateTime end ) {

        Query query = Query.create( false, "WorkingTime" );

        query.add( "Date", ">=", new Value( start ) );
        query.add( "Date", "<=", new Value( end ) );
        query.add( "Employee", "=", new Value( employee ) );
        // Only absences with positive duration matter for delegations; half-day and preliminary
        // types are skipped as well.
        query.add( "Duration", ">", new Value( 0.0 ) );

        query.add( "Presence", "!=", new Value ( WorkingTimeType.PRESENT.toString() ) );
        query.add( "Presence", "!=", new Value ( WorkingTimeType.PRESENT_PLANNED.toString() ) );

        List absencesToSkip = WorkingTimeType.getAllPreliminary( true );
        absencesToSkip.addAll( WorkingTimeType.getAllHalf() );

        for( Iterator iterator = absencesToSkip.iterator(); iterator.hasNext(); ) {
            WorkingTimeType type = ( WorkingTimeType ) iterator.next();
            query.add( Query.exp( "Presence", "!=", new Value( type.toString() ) ) );
        }

        return application.performQuery( query );
    }

    public static EmployeeContractCheck checkContract(
        Document contractDoc, String mode )
    {
        Application application = contractDoc.getApplication();

        // Starts as a passing result with empty reason and message; each check replaces it only on
        // failure.
        EmployeeContractCheck ecc = new EmployeeContractCheck(
            true, "", "",null );

        // check 1: no later contract of the same employee may exist

            Query query = new Query();
            query.setAccessControl( false );
            query.setDocumentType( "EmployeeContract" );
            // Any other contract of the same employee starting on or after this one's begin counts
            // as later, including one with the same begin date.
            query.add( Query.exp( "EmployeeContract", "!=",
                contractDoc.getValue( "EmployeeContract" ) ) );
            query.add( Query.exp( "Employee", "=",
                contractDoc.getValue( "Employee" ) ) );
            query.add( Query.exp( "ContractBegin", ">=",
                contractDoc.getValue( "ContractBegin" ) ) );

            CollectionDocument contractsToFollow = application.performQuery( query );

            if( contractsToFollow.getDocumentCount() > 0 ) {
                ecc = new EmployeeContractCheck( false,
                    NOT_LAST, mode, null );
                // A contract that is not the last is rejected with NOT_LAST; the booking check is
                // not run in that case.
                return ecc;  // early return to avoid unnecessary checks
            }

        // check 2: contract must not begin before the last holiday booking

        Document employeeDoc = null;

        try
        {
            employeeDoc = contractDoc.followLink( "Employee", false );

            if( employeeDoc != null &&
                !employeeDoc.getValue( "DateEntryHoliday" ).isNull() )
            {
                DateTime lastBooking = employeeDoc.dateValue( "DateEntryHoliday" );
                DateTime contractBegin = contractDoc.dateValue( "ContractBegin" );

                // A begin before the last holiday booking date would overlap bookings already
                // made; the booking date is returned so callers can report it.
                if( contractBegin.compare( lastBooking ) < 0 ) {
                    ecc = new EmployeeContractCheck( false,
                        BOOKING_OVERLAP, mode, lastBooking );
                }
            }
        }
        catch( AccessException ex )
        {
        }
        catch( DatastoreException ex )
        {
            application.log( ex );
        }

        return ecc;
    }

    public static class EmployeeContractCheck
    {
        private boolean ok;
        private String reason;
        private String message;
        private DateTime bookingDate;

        public EmployeeContractCheck(
            boolean ok, String reason, String message,
            DateTime bookingDate )
        {
            this.ok = ok;
            this.reason = reason;
            this.message = message;
            this.bookingDate = bookingDate;
        }

        public boolean getOK() {
            return ok;
        }
        public void setOK( boolean ok ) {
            this.ok = ok;
        }
        public String getReason() {
            return reason;
        }
        public void setReason( String reason ) {
            this.reason = reason;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage( String message ) {
            this.message = message;
        }
        public DateTime getBookingDate() {
            return bookingDate;
        }
        public void setBookingDate( DateTime bookingDate ) {
            this.bookingDate = bookingDate;
        }
    }

    public static boolean employeeIsRecipient(
            DirectoryService directoryService, String clientId,
            DocumentLink employeeLink, MailRecipient recipient )
    {
        // Plain external address recipients never match an employee.
        if( !( recipient instanceof EMailRecipient ) )
        {
            if( recipient instanceof InternalMailRecpient ) {

                // Access control is turned off on the passed link itself, so the caller's link
                // stays changed after this call.
                employeeLink.setAccessControl( false );
                User user = directoryService.getUser( clientId, employeeLink );
                if( user.equals( recipient.getUser() ) ) {

                    return true;
                }
            }
            else if( recipient instanceof EntityBasedMailRecipient
                    && employeeLink.equals( ( ( EntityBasedMailRecipient )
                    recipient ).getEntityLink() ) )
            {
                return true;
            }
        }
        return false;
    }

    public static String getInitials( Document employee ) {

        String name = employee.stringValue( "Name" );
        String firstName = employee.stringValue( "FirstName" );

        // First name and name are joined without a separator before initials are taken.
        return StringUtils.initials( firstName + name );
    }

    public static String getInitials( Document employee, int addSmallCaps ) {

        String name = employee.stringValue( "Name" );
        String firstName = employee.stringValue( "FirstName" );

        return StringUtils.initials( firstName + name, addSmallCaps );
    }

    public static Collection<Document> findUnits(
        Document employee, boolean whereManager, boolean whereMember, boolean unitManagerIsMemberOfParentUnit ) {

        Collection<Document> units = new ArrayList<Document>();

        findUnits( units, employee, whereManager, whereMember, unitManagerIsMemberOfParentUnit );

        return units;
    }

    public static void findUnits(
        Collection<Document> units, Document employeeDocument, boolean whereManager, boolean whereMember, boolean unitManagerIsMemberOfParentUnit ) {

        Employee employee = new EmployeeDocument( employeeDocument );

        for( Unit unit : employee.getUnits() ) {

            EmployeeUtils.collectUnits( unit, units, employee, whereManager, whereMember, unitManagerIsMemberOfParentUnit );
        }
    }

    private static void collectUnits(
        Unit unit, Collection<Document> units, Employee employee, boolean whereManager, boolean whereMember, boolean unitManagerIsMemberOfParentUnit ) {

        Document unitDocument = ( ( UnitDocument ) unit ).getDocument();

        // A unit already collected is not checked again, which also stops its parent from being
        // added twice.
        if( !units.contains( unitDocument ) ) {

            if( ( whereManager && unit.isManager( employee ) ) || ( whereMember && unit.isMember( employee ) ) ) {

                units.add( unitDocument );
            }

            // A manager counts as member of the parent unit when this option and whereMember are
            // set.
            if( unitManagerIsMemberOfParentUnit ) {

                if( whereMember && unit.isManager( employee ) ) {

                    try {

                        Document parentUnit = unitDocument.followLink( "ParentUnit", false );

                        if( ( parentUnit != null ) && ( !units.contains( parentUnit ) ) ) {

                            units.add( parentUnit );
                        }
                    }
                    catch( Exception ex ) {}
                }
            }
        }
    }

    public static List<Range<PureDate>> findMissingDelegations(
        Employee employee,
        DateTime start,
        DateTime end,
        DelegationManager delegationManager,
        DirectoryService directoryService )
    {
        return findMissingDelegations( employee,
            new PureDate( start ), new PureDate( end ),
            delegationManager, directoryService );
    }

    public static List<Range<PureDate>> findMissingDelegations(
        Employee employee,
        PureDate start,
        PureDate end,
        DelegationManager delegationManager,
        DirectoryService directoryService )
    {
        Document employeeDocument = ( ( EmployeeDocument ) employee ).getDocument();
        User user = directoryService.getUser( employeeDocument.getClientId(), employeeDocument );
        SortedSet< PureDate > missingDelegations = new TreeSet< PureDate >();

        // Every single day from start to end is checked, both ends included.
        for( Date date : ( Iterable<Date> ) ( Iterable ) DateUtils.dates( new DateTime( start ).getTime(), new DateTime( end ).getTime() ) ) {

            if(
                delegationManager.getDelegations( user, new PureDate( date ) ).size() == 0 )
            {
                missingDelegations.add( new PureDate( date ) );
            }
        }

        // Days without delegation are merged into consecutive ranges; for days 1, 2 and 5 the
        // ranges are 1 to 2 and 5 to 5.
        return DateUtils.createRanges( missingDelegations );
    }

    public static ValueList getEmployeesByUserGroup( Integer groupId, Application application ) {

        ValueList employees = new ValueList();

        Projectile projectile = ( Projectile ) application.getComponentOfType( Projectile.class );

        AccessManager accessManager = application.getAccessManager();
        String clientId = application.getClientId();
        Group group = accessManager.getGroupById( clientId, groupId );

        if( group != null ) {

            for( Integer userId : group.getUsers() ) {

                Employee empl = projectile.getEmployeeForUser(
                    accessManager.getUserById( clientId, userId ) );

                if( empl != null ) {

                    DocumentLink link = new DocumentLink(
                        application.getDefaultDatastore().getName(),
                        "Employee", new Value( empl.getId() ) );

                    employees.add( new Value( link ) );
                }
            }
        }
        else {

            application.logWarn( "group '" + groupId + "' does not exists" );
        }

        // The links are sorted by the application's descriptive sorting before return.
        employees.sort( application.getDescriptiveSorting() );

        return employees;
    }

    public static double getVacationFromPreviousYears( Document employee, DateTime chartDate ) {

        double rest = 0;

        // 1) determine begin of the current year

        DateTime beginThisYear = new DateTime( chartDate );
        // Stepping back one day first means a chart date of 1 January resolves to the previous
        // year's 1 January, so that year's entitlement is measured; any other date stays in its
        // own year.
        beginThisYear.add( Calendar.DAY_OF_MONTH, -1 );
        beginThisYear.set( Calendar.MONTH, 0 );
        beginThisYear.set( Calendar.DAY_OF_MONTH, 1 );
        // Midnight is forced so the year start compares as the very beginning of the day,
        // independent of the time carried by the chart date.
        beginThisYear.setMidnight( true );

        // 2) find holiday entitlement during this year from the begin until now

        double holidayDueThisYear = 0;

        Application application = employee.getApplication();

        de.norvovex.project.Employee empUtil = new de.norvovex.project.Employee( employee );

        try {

            holidayDueThisYear = empUtil.getYearlyVacation( beginThisYear, chartDate, application );
        }
        catch( DatastoreException ex ) {

            application.log( ex );
        }

        // 3) find holiday account value at begin of the year

        double holidayAccountBeginThisYear = 0;

        try {

            holidayAccountBeginThisYear = 0;

            Vector<Document> taChanges = empUtil.calculateHoliday( beginThisYear, true );

            for( int i = 0; i < taChanges.size(); i++ ) {

                holidayAccountBeginThisYear += ( ( Document ) taChanges.elementAt( i ) ).doubleValue( "Amount" );
            }
        }
        catch( InvalidDateException ex ) {
        }
        catch( DatastoreException ex ) {

            application.log( ex );
        }

        // 4) substract

        rest = holidayAccountBeginThisYear - holidayDueThisYear;

        return rest;
    }

    public static void newRandomPasswordAndMail(
            Application application, Document employee,
            boolean sendExternalMail )
    {
        // External mail needs an address, otherwise nothing is changed and an error is shown.
        if( sendExternalMail && ( !employee.hasValue( "Email" ) || employee.getValue( "Email" ).isNull() ) )
        {
            application.getCurrentView().show( new Message(
                    Severity.Error,
                    Phrase.mustNotBeEmpty( Loc.name( "Email" ) ) ) );
            return;
        }

        PasswordManager passwordManager = ( PasswordManager ) application.getComponentOfType( PasswordManager.class );
        User user = ProjectileDirectoryService.getUserIdForEmployee( employee );
        PasswordManagerConfig config =passwordManager.getConfig( user );

        // Mailing a password is refused unless users must change it at first login, so a mailed
        // password stays temporary.
        if( sendExternalMail && !config.getChangePasswordAtFirstLogin() )
        {
            application.getCurrentView().show( new Message(
                    Severity.Error,
                    Loc.error( "Password has to be changed at first login, please activate this feature in password manager" ) ) );
            return;
        }

        String password = passwordManager.newRandomPassword( config );

        try {

            passwordManager.setPassword( user, password, new ArrayList<>(), application.getLocalTime().now().getTime() );

            if( config.getChangePasswordAtFirstLogin() ) {

                // Clearing the change date forces the change at next login.
                user.setPasswordChanged( null );
            }
        }
        catch( DatastoreException ex ) {

            // If setting the password fails, it is only logged, and the mail below still sends the
            // unsaved password.
            application.log( ex, "Error while setting random password" );
        }

        if( sendExternalMail ) {

            String address = employee.stringValue( "Email" );

            String subject = config.getMailSubject();
            String message = config.getMailMessage();

            Map<String, Object> data = new HashMap<String, Object>();
            data.put( "document", employee );
            data.put( "login", employee.getValue( "Login" ) );
            data.put( "password", password );

            // Subject and message are templates merged with the employee, login and new password.
            subject = VelocityUtils.mergeString( application, subject, data );
            message = VelocityUtils.mergeString( application, message, data );

            BSM.sendExternalMail( application, address, subject, message );
        }
    }

    public static Document createNextContract( Document employeeContract )
    {
        Application application = employeeContract.getApplication();
        Document newContract = application.createDocument( "EmployeeContract" );
        String fieldName =  "";

        for( int fieldIndex = 0;
            fieldIndex < employeeContract.size(); fieldIndex++ )
        {
            fieldName = employeeContract.getName( fieldIndex );
            Value type = employeeContract.getProperty( fieldName, "Type" );
            Value backLink = employeeContract.getProperty( fieldName, "BackLink" );

            // The key and both contract dates are skipped so the copy becomes a new contract with
            // its own period; a back-linked collection of the same name is still copied.
            if( ( employeeContract.getName( fieldIndex ).equals( "EmployeeContract" )
                    || employeeContract.getName( fieldIndex ).equals( "ContractBegin" )
                    || employeeContract.getName( fieldIndex ).equals( "ContractEnd" ) )
                    && !( type.equals( new Value( "COLLECTION" ) )
                    && backLink != null ) )
            {
                continue;
            }

            Value copy = employeeContract.getProperty(
                fieldIndex, "CopyToDuplicate" );

            // A field is copied unless CopyToDuplicate is explicitly false; a missing or null
            // property counts as copy.
            if( copy == null || copy.isNull() || copy.booleanValue() )
            {
                newContract.setValue(
                    fieldName, employeeContract.getValue( fieldName ) );
            }
        }
        // The new contract begins the day after the old one ends; for an end of 31 March the new
        // begin is 1 April. A contract without ContractEnd is not handled here.
        DateTime endDate = employeeContract.dateValue( "ContractEnd" );
        endDate.add( Calendar.DAY_OF_MONTH, 1 );
        newContract.setValue( "ContractBegin", endDate );
        return newContract;
    }

}
