package de.norvovex.modules.hoai;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.project.Project;

/**
 * Static methods telling the HOAI level of a project. A project tree is a HOAI tree when its top
 * project's TypeOfProject is "HOAI" (sub projects take it over from the top); its levels are the top
 * project ("HP"), the scopes of service below it ("LB") and their work stages ("LP").
 */
public class HOAIUtils {

    /** The value of TypeOfProject marking a HOAI project tree. */
    static final String HOAI = "HOAI";

    /**
     * The index is the depth below the top project: 0 gives "HP", 1 "LB", 2 "LP".
     */
    private static final String[] LEVELS = { "HP", "LB", "LP" };

    /**
     * Reckons an additional costs document (of the template named) on the work stage's fee budget:
     * Costs is the budget (Fee2), Amount its share at the document's percent (type + "Percent")
     * when that is given.
     */
    public static void calculateCostsFields( Document document, Document project, String type ) {
        // Costs always takes the budget; Amount changes only when a percent is given, so an Amount
        // entered by hand stays otherwise.
        document.setValue( "Costs", project.doubleValue( "Fee2" ) );
        if( !document.getValue( type + "Percent" ).isNull() ) {
            // For example, a Fee2 of 10000 at 5 percent gives an Amount of 500.
            document.setValue( "Amount", project.doubleValue( "Fee2" ) * document.doubleValue( type + "Percent" ) / 100 );
        }
    }

    /**
     * Completes a surcharge or discount of a work stage from its fee budget (Fee2): a Percent gives
     * the Amount, else an Amount gives the Percent.
     */
    public static void calculateFreeSurchargesDiscount( Document document, Document project, String type ) {
        double budget = project.doubleValue( "Fee2" );
        // Percent wins when both are given; the Amount is then computed from it.
        if( !document.getValue( "Percent" ).isNull() ) {
            document.setValue( "Amount", budget * document.doubleValue( "Percent" ) / 100 );
        } else if( !document.getValue( "Amount" ).isNull() && budget != 0 ) {
            document.setValue( "Percent", document.doubleValue( "Amount" ) * 100 / budget );
        }
    }

    /**
     * Records on the invoice line what the fee of the work stage's scope of service rests on at
     * billing: the scope's fee figures, and in HistoryDocuments a HOAI history of each of its work
     * stages (description, fee budget, cost basis, shares, additional costs and surcharges).
     */
    public static void createHistoryTab( Application app, Document invoiceLine, Document workStage ) throws DataNotFoundException, AccessException {
        // The line records the figures of the scope above the work stage, not of the work stage
        // itself.
        Document scope = workStage.followLink( "ParentProject", false );
        for( String field : HISTORY_FEE_FIELDS ) {
            // Empty figures are skipped, so the line keeps what it already had for them.
            if( !scope.getValue( field ).isNull() ) {
                invoiceLine.setValue( field, scope.getValue( field ) );
            }
        }
        com.infodesire.v20.document.ValueList history = new com.infodesire.v20.document.ValueList();
        // One history entry for each direct sub project of the scope, since deep is false.
        for( Document stage : new Project( scope ).getSubprojects( false, false ) ) {
            Document entry = app.createDocument( "ProjectHOAIHistory" );
            entry.setValue( "Project", stage.createDocumentLink() );
            entry.setValue( "ProjectDescription", stage.getValue( "Description" ) );
            for( String field : HISTORY_STAGE_FIELDS ) {
                // Stage figures are copied even when empty, unlike the scope's figures above.
                entry.setValue( field, stage.getValue( field ) );
            }
            com.infodesire.v20.datastore.Query query = com.infodesire.v20.datastore.Query.create( false, "AdditionalCosts" );
            query.add( com.infodesire.v20.datastore.Query.exp( "Project", "=", new Value( stage.createDocumentLink() ) ) );
            for( Document costs : app.performQuery( query ) ) {
                // The history links the costs documents themselves.
                entry.collectionValue( "AdditionalCostsHistory" ).add( costs.createDocumentLink() );
            }
            // Each entry is saved before the line links it.
            entry.save();
            history.add( entry.createDocumentLink() );
        }
        // Replaces any history the line had before.
        invoiceLine.setValue( "HistoryDocuments", history );
    }

    /** The fee figures of a scope of service its invoice lines record. */
    private static final String[] HISTORY_FEE_FIELDS = { "FeeRange", "FeeRate", "FeeRatePercent", "FlatRateFee",
        "FeeCalculationAmount", "Adoption", "AdoptionFee", "AdoptionValidFrom", "Estimation", "EstimationFee",
        "EstimationValidFrom", "Calculation", "CalculationFee", "CalculationValidFrom", "Agreement", "AgreementFee",
        "AgreementValidFrom", "Determining", "DeterminingFee", "DeterminingValidFrom", "SurfaceValidFrom", "Hectare",
        "HectareFee" };

    /** The fee figures of a work stage its HOAI history records. */
    private static final String[] HISTORY_STAGE_FIELDS = { "Fee2", "CostBasis", "PercentageHOAI", "ProportionService",
        "AdditionalCostsSum", "FeeSurcharge" };

    /** The scopes of service ("LB") below the project, with deep at every level. */
    public static CollectionDocument getTopProjects( Document project, boolean deep, boolean accessControl ) throws DataNotFoundException, AccessException {
        CollectionDocument scopes = new CollectionDocument( project.getApplication() );
        // Each sub project is tested by walking up to its top, one walk per sub project.
        for( Document sub : new Project( project ).getSubprojects( deep, accessControl ) ) {
            if( isScopeOfServiceProject( project.getApplication(), sub ) ) {
                scopes.addDocument( sub );
            }
        }
        return scopes;
    }

    /**
     * The HOAI level of the project: "HP", "LB" or "LP"; null for a project outside a HOAI tree, below
     * the work stages, or whose parents can't be read.
     */
    public static String getTypeOfProject( Application app, Document project ) {
        if( project == null ) {
            return null;
        }
        try {
            Document top = project;
            int level = 0;
            // Walks up ParentProject to the top, counting the steps; the top alone decides whether
            // the tree is HOAI.
            while( !top.getValue( "ParentProject" ).isNull() ) {
                top = top.followLink( "ParentProject", false );
                level++;
            }
            // A depth of 3 or more, or a top that isn't "HOAI", gives null.
            return HOAI.equals( top.stringValue( "TypeOfProject" ) ) && level < LEVELS.length ? LEVELS[level] : null;
        } catch( Exception ex ) {
            // Any failure reading a parent is logged and counts as outside a HOAI tree.
            app.log( ex );
            return null;
        }
    }

    /** The work stages ("LP") below the project, with deep at every level; none when they can't be read. */
    public static CollectionDocument getWorkStages( Document project, boolean deep, boolean accessControl ) {
        Application app = project.getApplication();
        CollectionDocument stages = new CollectionDocument( app );
        try {
            for( Document sub : new Project( project ).getSubprojects( deep, accessControl ) ) {
                if( isWorkStageProject( app, sub ) ) {
                    stages.addDocument( sub );
                }
            }
        } catch( DataNotFoundException | AccessException ex ) {
            // A failure to read the sub projects is logged and answers the stages found so far.
            app.log( ex );
        }
        return stages;
    }

    /** The stored version of the document, null when it can't be read. */
    public static Document loadOldVersion( Document current ) {
        // The reload works on a new Document, not on current, so current's values stay as they
        // are.
        Document old = new Document( current, true, false );
        try {
            old.reload();
        } catch( DatastoreException ex ) {
            current.getApplication().log( ex );
            // Null tells the caller that no stored version could be read.
            return null;
        }
        return old;
    }

    /** Whether the project belongs to a HOAI project tree at one of its levels. */
    public static boolean isHOAIProject( Application app, Document project ) {
        return getTypeOfProject( app, project ) != null;
    }

    /** Whether the document is a project of a HOAI tree, or links through its Project field to one. */
    public static boolean isHOAIProjectORLinkToProject( Document document ) {
        Application app = document.getApplication();
        // A project is tested itself; any other document is tested through its Project link.
        if( "Project".equals( document.getType() ) ) {
            return isHOAIProject( app, document );
        }
        // No Project field, or an empty link, means not HOAI, without loading anything.
        if( !document.hasValue( "Project" ) || document.getValue( "Project" ).isNull() ) {
            return false;
        }
        try {
            return isHOAIProject( app, document.followLink( "Project", false ) );
        } catch( Exception ex ) {
            // A link that can't be followed is logged and counts as not HOAI.
            app.log( ex );
            return false;
        }
    }

    /** Whether the project is a scope of service ("LB") of a HOAI project. */
    public static boolean isScopeOfServiceProject( Application app, Document project ) {
        return "LB".equals( getTypeOfProject( app, project ) );
    }

    /**
     * Joins the projects of the object group to it (their ObjectGroup links it) and computes their
     * fee budgets anew.
     */
    public static void objectGroupsCalculation( Application app, Document objectGroup ) throws DatastoreException {
        for( Value link : objectGroup.collectionValue( "ObjectGroupProjects" ) ) {
            // Each project is loaded anew, joined to the group and stored with its new fee
            // figures.
            Document project = app.load( link.documentLinkValue() );
            // The link is set before the calculation saves, so the stored project points at the
            // group.
            project.setValue( "ObjectGroup", objectGroup.createDocumentLink() );
            HOAIProjectUtils.feeBudgetCalculation( app, project, true );
        }
    }

    /** Whether the project is a work stage ("LP") of a HOAI project. */
    public static boolean isWorkStageProject( Application app, Document project ) {
        return "LP".equals( getTypeOfProject( app, project ) );
    }
}
