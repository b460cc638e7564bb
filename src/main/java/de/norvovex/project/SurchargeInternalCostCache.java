package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.time.PureDate;

import java.util.HashMap;
import java.util.Map;

/**
 * The surcharges on internal cost ("SurchargeInternalCost": DateBegin, DateEnd, Surcharge in
 * percent), looked up a day at a time and kept.
 */
public class SurchargeInternalCostCache {

	/**
	 * Keyed by day, so each distinct day costs one query. A day with no surcharge is kept as null
	 * and is not queried again.
	 */
	private final Map<PureDate, Document> byDay = new HashMap<>();

	/** The surcharge whose period holds the day; null when none does. */
	public Document get( PureDate day, Application application ) {
		// containsKey is used, not a null check on get, so that a day cached as null (no
		// surcharge) stays answered.
		if( !byDay.containsKey( day ) ) {
			Query query = Query.create( false, "SurchargeInternalCost" );
			query.add( Query.exp( "DateBegin", "<=", new Value( day ) ) );
			query.add( Query.exp( "DateEnd", ">=", new Value( day ) ) );
			CollectionDocument surcharges = application.performQuery( query );
			// Where several periods hold the day, the first one the query returns is taken.
			byDay.put( day, surcharges.getDocumentCount() > 0 ? surcharges.getDocument( 0 ) : null );
		}
		return byDay.get( day );
	}
}
