package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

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

    /** Whether the project belongs to a HOAI project tree at one of its levels. */
    public static boolean isHOAIProject( Application app, Document project ) {
        return getTypeOfProject( app, project ) != null;
    }

    /** Whether the project is a scope of service ("LB") of a HOAI project. */
    public static boolean isScopeOfServiceProject( Application app, Document project ) {
        return "LB".equals( getTypeOfProject( app, project ) );
    }

    /** Whether the project is a work stage ("LP") of a HOAI project. */
    public static boolean isWorkStageProject( Application app, Document project ) {
        return "LP".equals( getTypeOfProject( app, project ) );
    }
}
