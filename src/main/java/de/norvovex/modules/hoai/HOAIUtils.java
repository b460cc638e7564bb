package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Static methods telling the HOAI level of a project. A project tree is a HOAI tree when its top
 * project's TypeOfProject is "HOAI" (sub projects take it over from the top); its levels are the top
 * project ("HP"), the scopes of service below it ("LB") and their work stages ("LP").
 */
public class HOAIUtils {

    /** The value of TypeOfProject marking a HOAI project tree. */
    static final String HOAI = "HOAI";

    private static final String[] LEVELS = { "HP", "LB", "LP" };

    /**
     * Reckons an additional costs document (of the template named) on the work stage's fee budget:
     * Costs is the budget (Fee2), Amount its share at the document's percent (type + "Percent")
     * when that is given.
     */
    public static void calculateCostsFields( Document document, Document project, String type ) {
        document.setValue( "Costs", project.doubleValue( "Fee2" ) );
        if( document.hasValue( type + "Percent" ) ) {
            document.setValue( "Amount", project.doubleValue( "Fee2" ) * document.doubleValue( type + "Percent" ) / 100 );
        }
    }

    /**
     * Completes a surcharge or discount of a work stage from its fee budget (Fee2): a Percent gives
     * the Amount, else an Amount gives the Percent.
     */
    public static void calculateFreeSurchargesDiscount( Document document, Document project, String type ) {
        double budget = project.doubleValue( "Fee2" );
        if( document.hasValue( "Percent" ) ) {
            document.setValue( "Amount", budget * document.doubleValue( "Percent" ) / 100 );
        } else if( document.hasValue( "Amount" ) && budget != 0 ) {
            document.setValue( "Percent", document.doubleValue( "Amount" ) * 100 / budget );
        }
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
            while( !top.getValue( "ParentProject" ).isNull() ) {
                top = top.followLink( "ParentProject", false );
                level++;
            }
            return HOAI.equals( top.stringValue( "TypeOfProject" ) ) && level < LEVELS.length ? LEVELS[level] : null;
        } catch( Exception ex ) {
            app.log( ex );
            return null;
        }
    }

    /** The stored version of the document, null when it can't be read. */
    public static Document loadOldVersion( Document current ) {
        Document old = new Document( current, true, false );
        try {
            old.reload();
        } catch( DatastoreException ex ) {
            current.getApplication().log( ex );
            return null;
        }
        return old;
    }

    /** Whether the project belongs to a HOAI project tree at one of its levels. */
    public static boolean isHOAIProject( Application app, Document project ) {
        return getTypeOfProject( app, project ) != null;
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
            Document project = app.load( link.documentLinkValue() );
            project.setValue( "ObjectGroup", objectGroup.createDocumentLink() );
            HOAIProjectUtils.feeBudgetCalculation( app, project, true );
        }
    }

    /** Whether the project is a work stage ("LP") of a HOAI project. */
    public static boolean isWorkStageProject( Application app, Document project ) {
        return "LP".equals( getTypeOfProject( app, project ) );
    }
}
