package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.util.ProjectUtils;

/**
 * Static methods for the fees of HOAI projects.
 */
public class HOAIProjectUtils {

    /** The cost bases of a fee, in the order of the project's phases: a later one given counts. */
    static final String[] COST_BASES = { "Adoption", "Estimation", "Calculation", "Agreement", "Determining", "Hectare" };

    /** After an update: the fee is computed anew from each cost basis that changed against the old version. */
    public static void calculateCustomFeeFields( Document old, Document project ) {
        for( String basis : COST_BASES ) {
            // Each changed basis starts a full recalculation, which reads all the bases anyway.
            if( !old.getValue( basis ).equals( project.getValue( basis ) ) ) {
                feeCostFieldsCalculation( project, basis );
            }
        }
    }

    /**
     * Computes the project's fee budget (Fee2): its basic fee (FeeCalculationAmount) at its share of
     * the service (ProportionService, percent), then its fee figures; saved with them when asked.
     */
    public static void feeBudgetCalculation( Application app, Document project, boolean save ) throws DatastoreException {
        // ProportionService is a percent: a basic fee of 20000 at 60 gives a Fee2 of 12000.
        project.setValue( "Fee2", project.doubleValue( "FeeCalculationAmount" ) * project.doubleValue( "ProportionService" ) / 100 );
        // Without save, only Fee2 is set in memory; the other fee figures are left as they were.
        if( save ) {
            FeeCalculation.hoaiCalculations( project );
        }
    }

    /**
     * The cost basis changed ("All": every one): the last cost basis given becomes the fee's
     * calculation amount (FeeCalculationAmount), and the fee budget follows.
     */
    public static void feeCostFieldsCalculation( Document project, String basis ) {
        double amount = 0;
        // Later bases overwrite earlier ones, so the last one given wins; with none given the
        // amount is 0.
        for( String each : COST_BASES ) {
            if( !project.getValue( each ).isNull() ) {
                amount = project.doubleValue( each );
            }
        }
        project.setValue( "FeeCalculationAmount", amount );
        // Going through the object group may load and save other projects of that group.
        onlyObjectGroupCalculation( project );
    }

    /**
     * The HOAI projects a header may bill a state of: its project and the projects below it that
     * belong to a HOAI tree; one without a state to bill gets a zero position where configured.
     */
    public static CollectionDocument getInvoiceableProjects( Document header ) {
        return ProjectUtils.getHeaderProjects( header, candidate -> HOAIUtils.isHOAIProject( header.getApplication(), candidate ) );
    }

    /**
     * Computes the fee budget anew: of all projects of its object group (ObjectGroup) where it has
     * one, else of the project alone.
     */
    public static void onlyObjectGroupCalculation( Document project ) {
        Application app = project.getApplication();
        try {
            DocumentLink group = project.documentLinkValue( "ObjectGroup" );
            // A project without an object group goes straight to its own budget.
            if( group != null ) {
                HOAIUtils.objectGroupsCalculation( app, app.load( group ) );
            }
            // The project's own budget is set last and is not saved here.
            feeBudgetCalculation( app, project, false );
        } catch( DatastoreException ex ) {
            // A datastore failure is logged, not thrown, so callers go on as if the calculation
            // had run.
            app.log( ex );
        }
    }
}
