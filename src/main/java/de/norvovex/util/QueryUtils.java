package de.norvovex.util;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * Builds query conditions the queries of several documents share.
 */
public class QueryUtils {

  private QueryUtils() {
  }

  /**
   * The condition that a document's span from its begin field to its end field overlaps the span
   * from begin to end, both inclusive. An empty end field stands for a span without end. A
   * missing begin or end leaves that side open; with neither there is no condition (null).
   */
  public static QueryExpression getIntervalQuery( DateTime begin, DateTime end, String beginField, String endField ) {
    if( begin == null && end == null ) {
      return null;
    }
    if( begin == null ) {
      // Without a begin only the document's begin is compared, so documents without an end match
      // too.
      return Query.exp( beginField, "<=", new Value( end ) );
    }
    // Either an end on or after begin, or an empty end for a span without end.
    QueryExpression endsAfterBegin = new QueryExpression( false, Query.exp( endField, ">=", new Value( begin ) ),
      Query.exp( endField, "=", new Value( Value.DATE ) ) );
    // For the span 1-31 March, a document from 15 February to 10 March matches.
    return end == null ? endsAfterBegin : new QueryExpression( true, Query.exp( beginField, "<=", new Value( end ) ), endsAfterBegin );
  }

}
