package de.norvovex.intro.plugins;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.portal.PortalView;
import com.infodesire.v20.gui.portal.PortletConfig;
import com.infodesire.v20.intro.my.impl.ListPortlet;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Holiday;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lists the current user's entries for today through seven days ahead, ordered by date and then
 * type.
 */
public class MySchedulePortlet extends ListPortlet {

    public MySchedulePortlet( Application application, PortalView portalView,
            PortletConfig portletConfig ) {
        super( application, portalView, portletConfig );
    }

    @Override
    protected ValueList getListData() {
        Projectile projectile = (Projectile)application.getComponentOfType(
                Projectile.class );
        Document employee = projectile.getUser();

        DateTime today = application.now();
        // Start and end differ in setMidnight's argument, widening the window to cover both whole
        // days.
        today.setMidnight( false );
        DateTime sevenDays = application.now();
        sevenDays.setMidnight( true );
        sevenDays.add( Calendar.DAY_OF_MONTH, 7 );
        
        // A TreeMap keyed by date and type; documents with the same date and type share one
        // key and are kept together in its list, so all of them are listed.
        SortedMap<SortKey, List<DocumentLink>> sortDateMap = new TreeMap<SortKey, List<DocumentLink>>();
        
        //find next actions
        Query query = Query.create( false, "Action" );
        query.add( Query.exp( "Employee", "=", new Value( employee
                .createDocumentLink() ) ) );
        query.add( Query.exp( "Date", ">=", new Value( today ) ) );
        query.add( Query.exp( "Date", "<=", new Value( sevenDays ) ) );
        for( Document document : application.perform( query, "Default" ) ) {
            addLink( sortDateMap, new SortKey( document ),
                    new DocumentLink( document ) );
        }

        // find time entries
        query = Query.create( false, "TimeEntry" );
        query.add( Query.exp( "Date", ">=", new Value( today ) ) );
        query.add( Query.exp( "Date", "<=", new Value( sevenDays ) ) );
        query.add( Query.exp( "Users", "contains", new Value( employee
                .createDocumentLink() ) ) );
        for( Document document : application.perform( query, "Default" ) ) {
            addLink( sortDateMap, new SortKey( document ), new DocumentLink(
                    document ) );
        }

        // find working times
        query = Query.create( false, "WorkingTime" );
        query.add( Query.exp( "Date", ">=", new Value( today ) ) );
        query.add( Query.exp( "Date", "<=", new Value( sevenDays ) ) );
        // Both present types are excluded, so only absences and other working-time types appear.
        query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) ) );
        query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );
        query.add( Query.exp( "Employee", "=", new Value( employee
                .createDocumentLink() ) ) );
        for( Document document : application.perform( query, "Default" ) ) {
            addLink( sortDateMap, new SortKey( document ), new DocumentLink(
                    document ) );
        }
    
        //and milestones
        query = Query.create( false, "Milestone" );
        query.add( Query.exp( "Date", ">=", new Value( today ) ) );
        query.add( Query.exp( "Date", "<=", new Value( sevenDays ) ) );
        query.add( Query.exp( "Employee", "=", new Value( employee
                .createDocumentLink() ) ) );
        // Closed milestones are left out.
        query.add( Query.exp( "MilestoneClosed", "=", new Value( false ) ) );
        for( Document document : application.perform( query, "Default" ) ) {
            addLink( sortDateMap, new SortKey( document ), new DocumentLink(
                    document ) );
        }
        
        String filiale = employee.stringValue( "Filiale" );
        // Checks each day in the window against the holidays of the user's Filiale.
        Iterator<Date> i = DateUtils.iterator( today.getTime(), sevenDays.getTime() );
        while( i.hasNext() ) {
        	Holiday holiday = projectile.getHoliday( filiale, new PureDate( i.next() ) );
        	if( holiday!=null ) {
        		// All dates of a found holiday are added, which may lie outside the window;
        		// repeated days of the same holiday map to the same key and do not duplicate.
        		Iterator<Date> d = holiday.getAllDates();
        		while( d.hasNext() ) {
        			sortDateMap.put( new SortKey( new DateTime( d.next() ), "Holyday" ), Collections.singletonList( holiday.createLink() ) );
        		}
        	}
        }

        ValueList listData = new ValueList();
        for( List<DocumentLink> links : sortDateMap.values() ) {
            for( DocumentLink link : links ) {
                listData.add( new Value( link ) );
            }
        }

        return listData;

    }

    /**
     * Orders first by date, then by type name.
     */
    private class SortKey extends SimpleCompoundComparable {

        public SortKey( DateTime date, String type ) {

            super( date, type );

        }

        public SortKey( Document document ) {

            this( getDate( document ), document.getType() );

        }
    }

    private static void addLink( SortedMap<SortKey, List<DocumentLink>> map, SortKey key,
            DocumentLink link ) {
        List<DocumentLink> links = map.get( key );
        if( links == null ) {
            links = new ArrayList<DocumentLink>();
            map.put( key, links );
        }
        links.add( link );
    }

    private static DateTime getDate( Document document ) {

    	// Holiday documents keep their date in DateBegin rather than Date.
    	if( document.getType().equals( "Holyday") ) {
    		return document.dateTimeValue( "DateBegin" );
    		
    	}
    	
        return document.dateTimeValue( "Date" );

    }

    public String getTitle() {

        return application.getCaption( "Intro", "My schedule" );

    }

    public String getExtraConfig() {
        return null;
    }

}
