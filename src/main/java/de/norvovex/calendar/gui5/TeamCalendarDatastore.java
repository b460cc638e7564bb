package de.norvovex.calendar.gui5;

import bsh.TokenMgrError;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.LoadedDocument;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.cache.DocumentPoolConfig;
import com.infodesire.v20.common.Comparator;
import com.infodesire.v20.datastore.AbstractDatastore;
import com.infodesire.v20.datastore.CollectedQueryResult;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryExpressionToken;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.datastore.QueryResultIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.datastore.event.DatastoreEventManager;
import com.infodesire.v20.datastore.views.CompoundSpecFactory;
import com.infodesire.v20.datastore.views.DataViewService;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.action.ActionString;
import com.infodesire.v20.gui.gui5.teamcalendar.StaffingData;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.parser.query.ParseException;
import com.infodesire.v20.pojo.Pojos;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.TeamCalendar2Config;
import de.norvovex.pmkernel.Job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class TeamCalendarDatastore

        extends AbstractDatastore

        implements ApplicationComponent

{

    private static final long serialVersionUID = 1L;

    public static final String NAME = "TeamCalendar";


    private TeamCalendar2Config calendarConfig;

    private Staffing staffing;


    public TeamCalendarDatastore(

            Application application, DocumentPoolConfig documentPoolConfig,
            TeamCalendar2Config calendarConfig )

    {

        super( application, createDataViewService( application ),
                TeamCalendarTemplates.getDatastoreConfig(),
                documentPoolConfig, DatastoreEventManager.getInstance(),
                createTranslator( application ), createLocalTime( application ) );

        this.calendarConfig = calendarConfig;

        // The templates singleton is touched so that it is set up before the datastore is used.
        TeamCalendarTemplates.getInstance();

        setDocumentActions( getConfig().getDocumentActions() );

        // Every instance, including those from newInstance, adds itself to the application's
        // datastores.
        application.getDatastores().add( this );

    }


    private static DataViewService createDataViewService( Application application )

    {

        return new DataViewServiceImpl( application, new CompoundSpecFactory( application ) );

    }


    public boolean isInitializedForClient( Client client, boolean forLogin )

    {

        // No per-client setup exists, so every client counts as ready.
        return true;

    }


    public void initialize( Client client, Client template, MemoryLog log )

    {
    }


    @Override

    public void deleteClientData( Client client )

            throws DatastoreException

    {
    }


    @Override

    public Datastore newInstance()

    {

        return new TeamCalendarDatastore( application, getDocumentPoolConfig(),
                TeamCalendar2Config.getInstance( application ) );

    }


    public CollectionDocument queryImpl(

            Query query, QueryIterator iterator )

    {

        ValueList employees = new ValueList();

        DateTime start = null;
        DateTime end = null;

        Value property = query.getSpecialProperty( "Staffing" );
        // Staffing data is only loaded when the query carries the special "Staffing" property set
        // to true.
        boolean useStaffing = property != null && property.booleanValue();

        for ( int i = 0; i < query.size(); ++i )
        {

            QueryExpression expression = query.get( i );
            List<QueryExpressionToken> tokens = expression
                    .flatten( false, query.size() == 1 );

            for ( int t = 0; t < tokens.size(); t++ )
            {

                QueryExpressionToken token = tokens.get( t );

                // Only tokens of type 6 carry a field expression. Operators and other tokens are
                // skipped. The query is read as plain filters and its logic is ignored: all User
                // and Employee values are collected, and a later Start or End overrides an earlier
                // one.
                if ( token.type == 6 )
                {

                    QueryExpression exp = token.queryExpression;

                    String field = exp.getFieldName();
                    Value value = exp.getValue( null );

                    if ( field.equals( "User" ) )
                    {
                        employees.add( value );
                    }
                    else
                    {
                        if ( field.equals( "Employee" ) )
                        {
                            employees.add( value );
                        }
                        else
                        {
                            if ( field.equals( "Start" ) )
                            {
                                start = value.dateTimeValue();
                            }
                            else
                            {
                                if ( field.equals( "End" ) )
                                {
                                    end = value.dateTimeValue();
                                }
                            }
                        }
                    }

                }

            }

        }

        // Results go through the caller's iterator. A CollectedQueryResult also yields the
        // collected document, and any other iterator yields null.
        loadEntries( employees, calendarConfig.getEntryTypes(), start, end, useStaffing, iterator );

        if ( iterator instanceof CollectedQueryResult )
        {

            CollectionDocument result = ( (CollectedQueryResult) iterator ).getData();
            return result;

        }
        else
        {

            return null;

        }

    }


    private void loadEntries(

            ValueList employees, ValueList types,
            DateTime start, DateTime end, boolean useStaffing,
            QueryIterator iterator )

    {

        // The staffing is reset on every query, so setStaffingFields and setStaffing work against
        // the period of the most recent query on this instance.
        staffing = null;

        if ( useStaffing )
        {

            staffing = new Staffing( application, start, end );

        }

        List<DocumentLink> entries = new ArrayList<DocumentLink>();

        for ( Value entryType : types )
        {

            Document typeConfig = null;

            try
            {

                // A type config that fails to load is skipped silently, and the other entry types
                // still load.
                typeConfig = application.getDocument( entryType.documentLinkValue() );

            }
            catch ( BsmException ex )
            {
            }

            if ( typeConfig != null )
            {

                String type = typeConfig.stringValue( "Type" );
                String userField = typeConfig.stringValue( "User" );
                String startField = typeConfig.stringValue( "Start" );
                String endField = typeConfig.stringValue( "End" );

                Comparator.Type comparator = getComparator( type, userField );

                // A null comparator means the user field is missing or of an unsupported type
                // (getType logs this). The whole entry type is then skipped.
                if ( comparator != null )
                {

                    // The start field doubles as the sort field. A missing end field or expression
                    // is passed as "" so that defaultQuery treats it as absent.
                    Query query = defaultQuery( type,
                            startField, J.onEmpty( endField, "" ), startField,
                            new Value( start ), new Value( end ), false, J.onEmpty( typeConfig
                                    .stringValue( "Expression" ), "" ) );

                    List<QueryExpression> empExps = new Vector<QueryExpression>();
                    for ( Value employee : J.iterable( employees ) )
                    {

                        empExps.add( Query.exp( userField, comparator, employee ) );

                    }

                    // With no employees given, there is no user filter, and entries of all users
                    // in the period are returned.
                    if ( empExps.size() > 0 )
                    {

                        // The employee expressions are combined into one group, so an entry
                        // matches if any listed employee matches.
                        query.add( new QueryExpression( false, empExps ) );

                    }

                    addEarlyLoad( query, typeConfig );

                    EntryIterator iter = new EntryIterator( application, iterator, calendarConfig,
                            this, entries );
                    application.getDefaultDatastore().query( query, iter );

                }

            }

        }

    }


    private Comparator.Type getComparator(

            String type, String field )

    {

        Comparator.Type comparator = null;

        // getType returns -1 for a missing field, which matches no case and gives null.
        switch ( getType( type, field ) )
        {

        case 7:
            comparator = Comparator.Type.ContainsElement;
            break;

        case 8:
            comparator = Comparator.Type.Equal;
            break;

        }

        return comparator;

    }


    private byte getType(

            String type, String name )

    {

        DocumentTemplate template = application.getTemplate( type );
        if ( template != null )
        {

            DocumentField field = template.getField( name );
            if ( field != null )
            {

                return field.getType();

            }

        }
        application.log( "Error in TeamCalendar2 config: Field '" + name + "' in '" + type
                + "' does not exist." );
        // -1 marks a field or template that was not found. Callers must treat it as "no usable
        // type".
        return -1;

    }


    private Query defaultQuery(

            String documentType, String startField, String endField,
            String sortField, Value start, Value end, boolean accessControl, String additional )

    {

        if ( J.isEmpty( documentType ) )
        {

            // A null query reaches callers only when the type is empty.
            return null;

        }

        Query query = Query.create( accessControl, documentType );
        query.setDistinct( true );
        boolean timeLimits = false;

        // An entry counts as in the period when it overlaps it. With both bounds it must start on
        // or before the end and end on or after the start. With one bound, only that side is
        // checked. If only one date field is configured, it serves for both checks.
        if ( J.notNull( start ) || J.notNull( end ) )
        {

            timeLimits = true;

            QueryExpression beginInInterval = null;
            QueryExpression endInInterval = null;

            if ( J.isNull( end ) )
            {

                // + before start of time period
                if ( J.notEmpty( endField ) )
                {

                    endInInterval = Query.exp( endField, ">=", start );

                }
                else
                {

                    if ( J.notEmpty( startField ) )
                    {

                        beginInInterval = Query.exp( startField, ">=", start );

                    }

                }

            }
            else
            {

                if ( J.isNull( start ) )
                {

                    // + before end of time period
                    if ( J.notEmpty( startField ) )
                    {

                        beginInInterval = Query.exp( startField, "<=", end );

                    }
                    else
                    {

                        if ( J.notEmpty( endField ) )
                        {

                            endInInterval = Query.exp( endField, "<=", end );

                        }

                    }

                }
                else
                {

                    if ( J.notEmpty( startField ) )
                    {

                        // start <= end
                        beginInInterval = Query.exp( startField, "<=", end );
                        // Without an end field the entry is treated as a point in time, so its
                        // start must lie within the period.
                        if ( J.isEmpty( endField ) )
                        {

                            endInInterval = Query.exp( startField, ">=", start );

                        }

                    }

                    if ( J.notEmpty( endField ) )
                    {

                        // end >= start
                        endInInterval = Query.exp( endField, ">=", start );
                        if ( J.isEmpty( startField ) )
                        {

                            // Without a start field, the end date alone must lie within the
                            // period.
                            beginInInterval = Query.exp( endField, "<=", end );

                        }

                    }

                }

            }

            if ( beginInInterval != null && endInInterval != null )
            {

                query.add( Query.and( beginInInterval, endInInterval ) );

            }
            else
            {

                if ( beginInInterval != null )
                {

                    query.add( beginInInterval );

                }
                else
                {

                    // This is only reached when at least one expression was built. If neither
                    // field is configured, null is added here.
                    query.add( endInInterval );

                }

            }

        }

        // The extra expression is spliced in as query text. With a time filter it is ANDed in
        // parentheses. Otherwise it is appended raw, so it has to read as a full condition by
        // itself.
        if ( !J.isEmpty( additional ) )
        {

            String idql = query.toIdql();
            if ( timeLimits )
            {

                idql += " AND ( " + additional + " )";

            }
            else
            {

                idql += " " + additional;

            }

            try
            {

                // Re-parsing drops the access flag, so it is set again. On a parse failure the
                // query without the extra expression is used, and the error is only logged.
                query = QueryManager.parse( idql, application, false );
                query.setAccessControl( accessControl );

            }
            catch ( ParseException e )
            {

                application.logError( "Invalid additional QueryExpression: \'" + additional
                        + "\'. See TeamCalendar2 configuration for " + documentType );
                application.logError( idql );
                application.log( e );

            }
            catch ( TokenMgrError e )
            {

                application.logError( "Invalid additional QueryExpression: \'" + additional
                        + "\'. See TeamCalendar2 configuration for " + documentType );
                application.logError( idql );
                application.log( e );

            }

        }

        if ( !J.isEmpty( sortField ) )
        {

            // Sorting is added after the re-parse, so it isn't lost when the query is rebuilt from
            // text.
            query.ascend( sortField );

        }

        return query;

    }


    private void addEarlyLoad(

            Query query, Document typeConfig )

    {

        String[] configs = { "Start", "End", "User", "Check" };

        for ( String config : configs )
        {

            String field = typeConfig.stringValue( config );

            // Only the configured mapping fields are early-loaded. Unset mappings are skipped.
            if ( !J.isNull( field ) )
            {

                SQLDatastore.earlyLoad( query, field );

            }

        }

        DocumentTemplate template = application.getTemplate( "Default", query.getType() );

        Value early = typeConfig.getValue( "EarlyLoadFields" );

        if ( !J.isNull( early ) )
        {

            for ( Value field : early.collectionValue() )
            {

                String fieldName = field.toString();

                // Listed fields that the template lacks are ignored, as are fields of type 7.
                if ( template != null && template.has( fieldName )
                        && template.getType( fieldName ) != 7 )
                {

                    SQLDatastore.earlyLoad( query, fieldName );

                }

            }

        }

    }


    private static class EntryIterator

            extends QueryResultIterator

    {

        private QueryIterator targetIterator;
        private TeamCalendar2Config config;
        private Datastore teamcalendarDatastore;
        private List<DocumentLink> entries;
        private List<String> missed = new ArrayList<String>();


        public EntryIterator(

                Application application, QueryIterator targetIterator,
                TeamCalendar2Config config, Datastore teamcalendarDatastore, List<DocumentLink> entries )

        {

            super( application, true );

            this.targetIterator = targetIterator;
            this.config = config;
            this.teamcalendarDatastore = teamcalendarDatastore;
            this.entries = entries;

        }


        public boolean iterateImpl(

                Document document )

        {

            // The document reference is dropped so that the link compares by key alone when looked
            // up in the shared entries list.
            DocumentLink link = document.createDocumentLink();
            link.setDocument( null );

            // Each internal document goes to the target iterator at most once per loadEntries
            // call. The list is shared across all entry types, so a document matched by two type
            // configs is not shown twice.
            if ( entries.contains( link ) )
            {

                return true;

            }

            String type = document.getType();

            // A config specific to this document is tried first. The config registered for its
            // type is the fallback.
            Document typeConfig = config.getConfig( document );
            if ( typeConfig == null )
            {

                typeConfig = config.getConfig( type );

            }

            if ( typeConfig == null )
            {

                // This logs and shows a bubble once per type per iterator, not once per document.
                if ( !missed.contains( type ) )
                {

                    application.log( "could not load team calendar config for " + type );
                    application.bubble( Phrase.notFound( Loc.name( type ) ) );

                    missed.add( type );

                }

                // Returning true keeps the iteration going, so one unconfigured type doesn't stop
                // the other results.
                return true;

            }

            Document calendarEntry = createEntry( document, typeConfig, teamcalendarDatastore );
            targetIterator.iterate( calendarEntry, true );

            entries.add( link );
            return true;

        }

    }


    public void changeEntryType(

            Document entry )

            throws DataNotFoundException, AccessException

    {

        Document internal = null;
        Document config = null;

        DocumentLink link = entry.documentLinkValue( "Link" );

        if ( link == null )
        {

            String type = entry.stringValue( "Type" );

            internal = createInternal( application, type );
            if ( internal != null )
            {

                config = calendarConfig.getConfig( internal );

            }

            if ( config == null )
            {

                return;

            }

            // This runs only for entries not yet linked to an internal document. Config, Moveable
            // and Navigateable are taken from the config of a fresh internal document of the
            // chosen type.
            entry.setValue( "Config", config.createDocumentLink() );
            entry.setValue( "Moveable", config.booleanValue( "Moveable" ) );
            entry.setValue( "Navigateable", config.booleanValue( "Navigateable" ) );

        }
        else
        {

            internal = application.getDocument( link );
            config = application.getDocument( entry.documentLinkValue( "Config" ) );

        }


        updateEntryFields( entry, internal, config );

    }


    private void updateEntryFields(

            Document entry, Document internal, Document config )

    {

        String type = entry.stringValue( "Type" );

        List<String> abstractFields = new ArrayList<String>();
        abstractFields.add( config.stringValue( "Start" ) );
        abstractFields.add( config.stringValue( "End" ) );
        abstractFields.add( config.stringValue( "User" ) );
        abstractFields.add( config.stringValue( "Check" ) );

        for ( DocumentField field : internal.getFields() )
        {

            String fieldName = field.getName();
            String entryFieldName = type + "_" + fieldName;

            boolean show = field.getProperty( "ShowInTeamCalendar", new Value( false ) )
                    .booleanValue();
            boolean enabled = internal.isEnabled( fieldName );
            boolean required = internal.isRequired( fieldName );

            // Mapped fields (Start, End, User, Check) are shown through the entry's own fields, so
            // they are never mirrored. Other fields are mirrored only when required or flagged
            // ShowInTeamCalendar.
            if ( !abstractFields.contains( fieldName ) && ( required || show ) )
            {

                // A new mirror field gets its value and its display properties. An existing one
                // only has its value refreshed, so captions set before are kept.
                if ( !entry.has( entryFieldName ) )
                {

                    entry.addValue( entryFieldName, internal.getValue( fieldName ) );

                    Value property = field.getProperty( "Caption" );
                    if ( property != null )
                    {

                        entry.setProperty( entryFieldName, "Caption", property );

                    }
                    else
                    {

                        entry.setProperty( entryFieldName, "Caption", fieldName );

                    }

                    property = field.getProperty( "CaptionsCategory" );
                    if ( property != null )
                    {

                        entry.setProperty( entryFieldName, "CaptionsCategory", property );

                    }

                    property = field.getProperty( "Size" );
                    if ( property != null )
                    {

                        entry.setProperty( entryFieldName, "Size", property );

                    }

                    property = field.getProperty( "Query" );
                    if ( property != null )
                    {

                        entry.setProperty( type + "_" + field.getName(), "Query",
                                property.stringValue() );

                    }

                    property = field.getProperty( "Collection" );
                    if ( property != null )
                    {

                        entry.setProperty( type + "_" + field.getName(), "Collection",
                                property.stringValue() );

                    }

                    property = field.getProperty( "OnConfirm" );
                    if ( property != null )
                    {

                        entry.setProperty( entryFieldName, "OnConfirm", property.stringValue() );

                    }

                }
                else
                {

                    entry.setValue( entryFieldName, internal.getValue( fieldName ) );

                }

                // Enabled and Required are refreshed on every call, because they can change with
                // the internal document's state.
                entry.setProperty( entryFieldName, "Enabled", enabled );
                entry.setProperty( entryFieldName, "Required", required );

            }

        }

        entry.setProperty( "Start", "InternalName", config.stringValue( "Start" ) );
        entry.setProperty( "End", "InternalName", config.stringValue( "End" ) );
        entry.setProperty( "User", "InternalName", config.stringValue( "User" ) );
        entry.setProperty( "Check", "InternalName", config.stringValue( "Check" ) );

    }


    public Document createNewEntry(

            Application application, Date start, Date end, ValueList user )

    {

        // Events are paused while the entry is built, and restart runs in finally even if creation
        // fails.
        StopEvents stopEvents = stopEvents();

        try
        {

            DocumentTemplate template = application.getTemplate( this, "Entry" );
            Document entry = template.createQuietly( application, this );

            entry.setValue( "Start", new Value( start ) );
            entry.setValue( "End", new Value( end ) );

            entry.setValue( "User", user );
            entry.setValue( "Check", false );

            return entry;

        }
        finally
        {

            stopEvents.restart();

        }

    }


    public Document createEntry(

            Document document, Document typeConfig )

    {

        StopEvents stopEvents = stopEvents();

        try
        {

            DocumentTemplate template = application.getTemplate( this, "Entry" );
            Document entry = template.createQuietly( application, this );

            // Names of the original fields
            String userField = typeConfig.stringValue( "User" );
            String startField = typeConfig.stringValue( "Start" );
            String endField = typeConfig.stringValue( "End" );
            String checkField = typeConfig.stringValue( "Check" );

            // Set abstract fields
            String type = document.getType();
            entry.setValue( "Type", type );
            entry.setValue( "Link", document.createDocumentLink() );
            entry.setValue( "Config", typeConfig.createDocumentLink() );
            // The Id is the entry's own link text. It is set after Link and Config, since these
            // may enter the link.
            entry.setValue( "Id", entry.createDocumentLink().toString() );
            entry.setProperty( "Start", "InternalName", startField );
            if ( startField != null )
                entry.setValue( "Start", document.getValue( startField ) );
            entry.setProperty( "End", "InternalName", endField );
            if ( endField != null )
                entry.setValue( "End", document.getValue( endField ) );
            entry.setProperty( "Check", "InternalName", checkField );
            // Check is kept as data but hidden in the entry view.
            entry.setProperty( "Check", "Visible", false );
            if ( checkField != null )
                entry.setValue( "Check", document.getValue( checkField ) );
            entry.setProperty( "User", "InternalName", userField );
            ValueList list = new ValueList();
            Value user = document.getValue( userField );
            // Type 7 user values are unpacked, and other values are wrapped, so "User" is always a
            // list.
            if ( user.getType() == 7 )
                list.addAll( user.collectionValue() );
            else
                list.add( user );
            entry.setValue( "User", list );
            String text = calendarConfig.getCaption( document, typeConfig );
            // The title is the localized type name followed by the configured caption, for example
            // "Job " plus the caption text.
            entry.setValue( "Title", application.name( type ) + " " + text );
            entry.setValue( "Text", text );
            if ( typeConfig.hasValue( "HideTime" ) )
            {

                entry.setValue( "HideTime", typeConfig.booleanValue( "HideTime" ) );

            }

            entry.setValue( "Color", TeamCalendar2Config.getColor( typeConfig ) );
            entry.setValue( "IconUrl", TeamCalendar2Config.getIcon( typeConfig ) );
            entry.setValue( "Moveable", typeConfig.booleanValue( "Moveable" ) );
            entry.setValue( "Navigateable", typeConfig.booleanValue( "Navigateable" ) );

            // The mirror fields are added before staffing and timestamp, and these may add fields
            // of their own.
            updateEntryFields( entry, document, typeConfig );

            setStaffingFields( entry, document );

            setTimestamp( entry, document );

            return entry;

        }
        finally
        {

            stopEvents.restart();

        }

    }


    private void setTimestamp(

            Document entry, Document document )

    {

        // The "Timestamp" property names the document field to copy, not the value itself.
        Value field = document.getProperty( "Timestamp" );

        if ( J.notNull( field ) )
        {

            entry.setValue( "Timestamp", document.getValue( field.stringValue() ) );

        }

    }


    class StaffingEntry
    {

        public PureDate date;
        public Double plannedTime;


        public StaffingEntry(

                StaffingData staffingData )

        {

            date = new PureDate( staffingData.getDate() );
            plannedTime = staffingData.getPlannedTime();

        }

    }


    private void setStaffingFields(

            Document entry, Document document )

    {

        // Staffing fields apply only to documents of type "Job", and only while a staffing-enabled
        // query is active.
        if ( staffing != null && document.getType().equals( "Job" ) )
        {

            Job job = new Job( document );

            List<StaffingData> staffingDataList = staffing.getStaffingData( job,
                    staffing.getStart(), staffing.getEnd() );

            ValueList staffingDataJson = new ValueList();

            for ( StaffingData staffingData : staffingDataList )
            {

                // Days without planned time are left out of the "Plannings" list.
                if ( staffingData.getPlannedTime() != null )
                {

                    staffingDataJson.add( new Value( Pojos.createJson( new StaffingEntry(
                            staffingData ) ).toString() ) );

                }

            }

            entry.setValue( "Plannings", staffingDataJson );

            entry.setValue( "Estimated", job.getEstimatedTime() );
            entry.setValue( "Planned", job.getPlannedTime() );

        }

    }


    private void setStaffingFields(

            Document entry, Job job )

    {

        if ( staffing != null )
        {

            List<StaffingData> staffingDataList = staffing.getStaffingData( job,
                    staffing.getStart(), staffing.getEnd() );

            ValueList staffingDataJson = new ValueList();

            for ( StaffingData staffingData : staffingDataList )
            {

                if ( staffingData.getPlannedTime() != null )
                {

                    staffingDataJson.add( new Value( Pojos.createJson( new StaffingEntry(
                            staffingData ) ).toString() ) );

                }

            }

            entry.setValue( "Plannings", staffingDataJson );

            entry.setValue( "Estimated", job.getEstimatedTime() );
            entry.setValue( "Planned", job.getPlannedTime() );

        }

    }


    public void setStaffing(

            Document entry, DateTime date, double relativePlannedTime )

    {

        try
        {

            DocumentLink jobLink = entry.documentLinkValue( "Link" );
            Document jobDocument = application.getDocument( jobLink );
            Job job = new Job( jobDocument );

            // Any failure here, including a missing staffing when no staffing query ran, is
            // swallowed, and the entry is then left unchanged.
            staffing.setPlanning( job, date, relativePlannedTime );

            setStaffingFields( entry, job );

        }
        catch ( Exception ex )
        {
        }

    }


    public static Document createEntry(

            Document document, Document typeConfig, Datastore datastore )

    {

        // The datastore has to be a TeamCalendarDatastore, or the cast throws.
        return ( (TeamCalendarDatastore) datastore ).createEntry( document, typeConfig );

    }


    private void updateTypeFields(

            Document internal, Document entry )

    {

        // Set shared fields
        Document typeConfig = calendarConfig.getConfig( internal );
        entry.setValue( "Config", typeConfig.createDocumentLink() );
        entry.setValue( "Moveable", typeConfig.booleanValue( "Moveable" ) );
        entry.setValue( "Navigateable", typeConfig.booleanValue( "Navigateable" ) );
        entry.setValue( "Link", internal.createDocumentLink() );
        entry.setValue( "Id", entry.createDocumentLink().toString() );
        entry.setValue( "Color", TeamCalendar2Config.getColor( typeConfig ) );
        entry.setValue( "IconUrl", TeamCalendar2Config.getIcon( typeConfig ) );
        entry.setProperty( "Start", "InternalName", typeConfig.stringValue( "Start" ) );
        entry.setProperty( "End", "InternalName", typeConfig.stringValue( "End" ) );
        entry.setProperty( "User", "InternalName", typeConfig.stringValue( "User" ) );
        entry.setProperty( "Check", "InternalName", typeConfig.stringValue( "Check" ) );
        String text = calendarConfig.getCaption( internal, typeConfig );
        entry.setValue( "Title", application.name( internal.getType() ) + " " + text );
        entry.setValue( "Text", text );

        Value user = internal.getValue( typeConfig.stringValue( "User" ) );
        // A type 8 user is wrapped in a one-element list. Other types are left as the entry
        // already holds them.
        if ( user.getType() == 8 )
        {

            ValueList list = new ValueList();
            list.add( user );
            entry.setValue( "User", list );

        }

    }


    public void loadImpl(

            Document document )

            throws DataNotFoundException

    {
    }


    public LoadedDocument loadImpl(

            String clientId, DocumentLink documentLink )

            throws DataNotFoundException, AccessException

    {

        DocumentLink entry = null;
        DocumentLink config = null;

        try
        {

            // An entry link wraps two keys: key 0 is the internal document and key 1 its type
            // config.
            DocumentLink nonStandardLink = Links.getNonStandardLink( application, clientId,
                    documentLink );
            entry = new DocumentLink( nonStandardLink.getKey( 0 ) );
            config = new DocumentLink( nonStandardLink.getKey( 1 ) );

        }
        catch ( MalformedDocumentLinkException e )
        {

            // A link that can't be split is reported as not found rather than malformed.
            throw new DataNotFoundException( documentLink );

        }

        // Entries aren't stored. They are rebuilt from the internal document and its config on
        // every load.
        Document document = createEntry( application.load( entry ), application.getDocument( config ) );

        return new LoadedDocument( document );

    }


    public boolean insertImpl(

            Document document )

            throws DuplicateKeyException, DatastoreException

    {

        String type = document.stringValue( "Type" );

        if ( J.isNull( type ) )
        {

            // The type chooses which internal document is created, so it can't be empty.
            throw new DatastoreException( Phrase.mustNotBeEmpty( "Type" ) );

        }

        Application application = document.getApplication();

        Document internal = createInternal( application, type );
        // If the type yields no internal document, nothing is saved and false is returned.
        if ( internal != null )
        {

            try
            {

                Document configDocument = application.getDocument( document
                        .documentLinkValue( "Config" ) );

                // Set internal fields
                setInternalFieldValues( internal, document, configDocument );

                // Save internal
                boolean saved = false;
                try
                {

                    saved = internal.save( false );

                }
                catch ( DuplicateKeyException ex )
                {

                    // After a key clash, fresh auto numbers are assigned and the save is tried
                    // exactly once more. A second clash goes to the caller.
                    internal.autoNumbersAfterCreate( false );
                    saved = internal.save( false );

                }

                if ( saved )
                {

                    // The type fields are set after the save, so Link and Id refer to the saved
                    // internal document.
                    updateTypeFields( internal, document );

                    // Update fields in entry
                    setEntryFieldValues( internal, document, true );

                    document.setChangeState( ChangeState.Saved );

                }
                else
                {

                    // A failed insert passes on the internal document's validity without mapping
                    // field names, unlike updateImpl.
                    document.setValidity( internal.getValidity() );

                }

                return saved;

            }
            catch ( AccessException ex )
            {

                throw new DatastoreException( ex );

            }
            catch ( ApplicationException ex )
            {

                throw new DatastoreException( ex );

            }

        }

        return false;

    }


    public boolean updateImpl(

            Document document, Set<String> updateHints )

            throws DataNotFoundException, DatastoreException

    {

        Document internal = null;
        Document configDocument = null;

        try
        {

            internal = application.getDocument( document.documentLinkValue( "Link" ) );
            configDocument = application.getDocument( document.documentLinkValue( "Config" ) );

            // Set internal fields
            setInternalFieldValues( internal, document, configDocument );

            // Save internal
            if ( !internal.save( false ) )
            {

                // Validity messages on the mapped start and end fields are copied onto the entry's
                // "Start" and "End", so the calendar shows them.
                document.setValidity( prepareValidity( internal, configDocument, application ) );
                return false;

            }

            updateTypeFields( internal, document );

            // Update fields in entry
            setEntryFieldValues( internal, document, true );

            document.setChangeState( ChangeState.Saved );
            document.setValidity( prepareValidity( internal, configDocument, application ) );

            return true;

        }
        catch ( ApplicationException ex )
        {

            throw new DatastoreException( ex );

        }
        catch ( AccessException ex )
        {

            throw new DatastoreException( ex );

        }

    }


    private static DocumentValidity prepareValidity(

            Document internal, Document config, Application application )

    {

        DocumentValidity validity = internal.getValidity();
        if ( validity != null )
        {

            // Change internal names to default names
            String startField = config.stringValue( "Start" );
            String endField = config.stringValue( "End" );

            // Only start and end are mapped. Messages on other internal fields keep their internal
            // names.
            if ( validity.hasValidity( startField ) )
            {

                validity.invalidateField( "Start", validity.getValidity( startField ),
                        validity.getComment( startField, new Language( application.getLanguage() ) ) );

            }

            if ( validity.hasValidity( endField ) )
            {

                validity.invalidateField( "End", validity.getValidity( endField ),
                        validity.getComment( endField, new Language( application.getLanguage() ) ) );

            }

        }

        return validity;

    }


    private static void setInternalFieldValues(

            Document internal, Document entry, Document config )

    {

        String internalType = internal.getType();

        String startField = config.stringValue( "Start" );
        String endField = config.stringValue( "End" );
        String userField = config.stringValue( "User" );
        String checkField = config.stringValue( "Check" );

        for ( DocumentField entryField : entry.getFields() )
        {

            String entryFieldName = entryField.getName();
            if ( entryFieldName.startsWith( internalType + "_" ) )
            {

                // The prefix is cut at the first underscore, not after the type name. A type name
                // that itself holds an underscore would leave part of the type in the field name.
                // For example, "Job_Hours" becomes "Hours".
                String fieldName = entryFieldName.substring( entryFieldName.indexOf( '_' ) + 1 );
                internal.setValue( fieldName, entry.getValue( entryFieldName ) );

            }

        }

        if ( startField != null )
            internal.setValue( startField, entry.getValue( "Start" ) );
        if ( endField != null )
            internal.setValue( endField, entry.getValue( "End" ) );
        if ( checkField != null )
            internal.setValue( checkField, entry.getValue( "Check" ) );
        if ( userField != null )
        {

            Value user = entry.getValue( "User" );
            // Entries always hold users as a ValueList. The internal field may be a single value,
            // so the list is narrowed here.
            if ( internal.getType( userField ) == 8 )
            {

                if ( user.isNull() )
                {

                    // An empty user list becomes an empty value of type 8, so the internal field
                    // is cleared rather than left with its old value.
                    user = new Value( (byte) 8 );

                }
                else
                {

                    // Only the first element of the entry's user list reaches the internal
                    // document when its user field is of type 8. Any further users in the list are
                    // dropped.
                    user = new Value( user.collectionValue().get( 0 ), (byte) 8 );

                }

            }

            internal.setValue( userField, user );

        }

    }


    public static void setEntryFieldValues(

            Document internal, Document entry, boolean overwriteSpecialFields )

    {

        String type = internal.getType();

        Value internalName = entry.getProperty( "Start", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            entry.setValue( "Start", internal.getValue( internalName.stringValue() ) );
        else if ( overwriteSpecialFields )
            entry.setValue( "Start", (Value) null );

        internalName = entry.getProperty( "End", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            entry.setValue( "End", internal.getValue( internalName.stringValue() ) );
        else if ( overwriteSpecialFields )
            entry.setValue( "End", (Value) null );

        internalName = entry.getProperty( "Check", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            entry.setValue( "Check", internal.getValue( internalName.stringValue() ) );
        else if ( overwriteSpecialFields )
            entry.setValue( "Check", (Value) null );

        internalName = entry.getProperty( "User", "InternalName" );
        // This reads the user field without checking for a null property. Every entry passed here
        // must carry a "User" InternalName, as createEntry and updateTypeFields set it.
        Value user = internal.getValue( internalName.stringValue() );
        ValueList list = new ValueList();
        // This unpacks type 7 values into the list, so "User" on the entry is always a flat list,
        // whatever the internal field holds.
        if ( user.getType() == 7 )
        {

            list.addAll( user.collectionValue() );

        }
        else
        {

            list.add( user );

        }
        entry.setValue( "User", list );

        // The loop copies back every "<Type>_<field>" mirror field, so the entry shows values
        // changed by save hooks of the internal document.
        for ( DocumentField entryField : entry.getFields() )
        {

            String entryFieldName = entryField.getName();
            if ( entryFieldName.startsWith( type + "_" ) )
            {

                String fieldName = entryFieldName.substring( entryFieldName.indexOf( '_' ) + 1 );
                entry.setValue( entryFieldName, internal.getValue( fieldName ) );

            }

        }

    }


    public static Document createInternal(

            Application application, String type )

    {

        // The template default values of the type are used, and no entry fields are copied.
        return application.create( type );

    }


    public static Document createInternal(

            Document entry )

    {

        Application application = entry.getApplication();

        String internalType = entry.stringValue( "Type" );

        Document internal = createInternal( application, internalType );

        for ( DocumentField entryField : entry.getFields() )
        {

            String entryFieldName = entryField.getName();
            // Mirror fields are copied before the mapped fields, so a mapped field set on both
            // wins with the entry's Start, End, Check or User value.
            if ( entryFieldName.startsWith( internal.getType() + "_" ) )
            {

                String internalFieldName = entryFieldName
                        .substring( entryFieldName.indexOf( '_' ) + 1 );
                internal.setValue( internalFieldName, entry.getValue( entryFieldName ) );

            }

        }

        Value internalName = entry.getProperty( "Start", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            internal.setValue( internalName.stringValue(), entry.getValue( "Start" ) );

        internalName = entry.getProperty( "End", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            internal.setValue( internalName.stringValue(), entry.getValue( "End" ) );

        internalName = entry.getProperty( "Check", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
            internal.setValue( internalName.stringValue(), entry.getValue( "Check" ) );

        internalName = entry.getProperty( "User", "InternalName" );
        if ( internalName != null && !internalName.isNull() )
        {

            Value user = entry.getValue( "User" );
            if ( internal.getType( internalName.stringValue() ) == 8 )
            {

                if ( user.isNull() )
                {

                    user = new Value( (byte) 8 );

                }
                else
                {

                    user = new Value( user.collectionValue().get( 0 ), (byte) 8 );

                }

            }

            internal.setValue( internalName.stringValue(), user );

        }

        return internal;

    }


    public void deleteImpl(

            Document document, String archiveName )

            throws DataNotFoundException, DatastoreException

    {

        try
        {

            DocumentLink link = document.documentLinkValue( "Link" );

            Document internalDocument = application.getDocument( link );
            // Deleting an entry deletes the internal document it links to, and any open view of
            // that document is removed from the GUI5 dock.
            internalDocument.delete( ArchiveManagerContainer.DEFAULT );

            if ( application.gui5() )
            {

                ( (Gui5Application) application ).getDock().remove( ActionString.open( link ) );

            }

        }
        catch ( AccessException ex )
        {

            throw new DatastoreException( ex );

        }
        catch ( ApplicationException ex )
        {

            throw new DatastoreException( ex );

        }

    }


    protected void checkStructureImpl(

            boolean addNewFields )

    {
    }


    public static TeamCalendarDatastore getInstance(

            Application application )

    {

        // This yields the component registered on the application, not necessarily the instance
        // the constructor added to the datastores.
        return (TeamCalendarDatastore) application
                .getComponentOfType( TeamCalendarDatastore.class );

    }

}
