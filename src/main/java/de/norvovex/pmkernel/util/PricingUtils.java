package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * Helpers for the locks on prices: prices may not be dated before the current booking date unless
 * the session overrides the locks.
 */
public class PricingUtils {

    private PricingUtils() {
    }

    /**
     * The booking date of the booking date limit in force: the one with the latest ValidDate on or
     * before now. Null when no limit is in force.
     */
    public static DateTime getCurrentBookingDate( Application application ) {
        Query query = Query.create( false, "BookingDateLimit" );
        query.add( Query.exp( "ValidDate", "<=", new Value( application.now() ) ) );
        query.add( Query.exp( "BookingDate", "!=", new Value( (byte) 4 ) ) );
        // Sorting by ValidDate descending makes the first result the latest limit already valid.
        // Limits valid from a later date are not yet in force.
        query.sort( "ValidDate", false );
        CollectionDocument limits = application.performQuery( query );
        return limits.getDocumentCount() == 0 ? null : limits.getDocument( 0 ).dateTimeValue( "BookingDate" );
    }

    /** Whether the session overrides the locks, as it keeps it under "OverrideLocks". */
    public static boolean getOverrideLocks( Application application ) {
        // No data, or data other than Boolean true, means the locks are not overridden.
        return Boolean.TRUE.equals( application.getData( "OverrideLocks" ) );
    }

}
