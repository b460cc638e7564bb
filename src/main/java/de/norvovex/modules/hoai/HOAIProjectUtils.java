package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * Static methods for the fees of HOAI projects.
 */
public class HOAIProjectUtils {

    /**
     * Computes the project's fee budget (Fee2): its basic fee (FeeCalculationAmount) at its share of
     * the service (ProportionService, percent), then its fee figures; saved with them when asked.
     */
    public static void feeBudgetCalculation( Application app, Document project, boolean save ) throws DatastoreException {
        project.setValue( "Fee2", project.doubleValue( "FeeCalculationAmount" ) * project.doubleValue( "ProportionService" ) / 100 );
        if( save ) {
            FeeCalculation.hoaiCalculations( project );
        }
    }
}
