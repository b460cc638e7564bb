package de.norvovex.modules.hoai;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The fee figures of a HOAI project from its documents: the sum of its additional costs, the sum of
 * its surcharges and discounts, and its fee budget (Fee2) with them (FeeSurcharge1).
 */
public class FeeCalculation {

    /** The templates of the surcharge and discount documents a project's fee takes in. */
    static final String[] SURCHARGE_TYPES = { "SurchargesAndDiscounts", "FreeSurchargeDiscount" };

    /**
     * Sums the Amount of the project's additional costs into AdditionalCostsSum and of its
     * surcharges and discounts into FeeSurcharge, sets FeeSurcharge1 to the fee budget with them,
     * and stores the project without calling its listeners.
     */
    public static void hoaiCalculations( Document project ) throws DatastoreException {
        double surcharges = 0;
        // Both templates add into the one FeeSurcharge; each document counts with the sign of its
        // Amount.
        for( String type : SURCHARGE_TYPES ) {
            surcharges += sum( project, type );
        }
        project.setValue( "AdditionalCostsSum", sum( project, "AdditionalCosts" ) );
        project.setValue( "FeeSurcharge", surcharges );
        // Fee2 is read as already set: a budget of 10000 with surcharges of 500 gives 10500.
        project.setValue( "FeeSurcharge1", project.doubleValue( "Fee2" ) + surcharges );
        project.saveQuietly();
    }

    private static double sum( Document project, String type ) {
        Query query = Query.create( false, type );
        query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
        double sum = 0;
        for( Document document : project.getApplication().performQuery( query ) ) {
            sum += document.doubleValue( "Amount" );
        }
        return sum;
    }
}
