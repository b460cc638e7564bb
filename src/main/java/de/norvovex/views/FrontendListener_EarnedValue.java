package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.earnedValue.EarnedValueConstants;

import java.awt.event.ActionEvent;

/**
 * Listener for the EV View.
 */
public class FrontendListener_EarnedValue extends FrontendListener_ChartBase
        implements ExtendedActionListener, EarnedValueConstants {

    public FrontendListener_EarnedValue() {
    }

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {

        String action = e.getActionCommand();

        if ( action.equals( "EVA" ) ) {
            View view = (View) e.getSource();

            if ( inputOk( view ) ) {
                doChart( "EarnedValue", e );
            }
        } else if ( action.equals( "PerformReportEarnedValue" ) ) {
            View view = (View) e.getSource();
            Application application = view.getApplication();
            Document document = view.getDocument();

            if ( checkDatesSet( application, document, view, true ) ) {

                ValueList inputData = document.collectionValue( "Inputdata" );

                // Needs at least one input document; inputOk below is stricter and requires
                // exactly one project.
                if ( inputData.size() < 1 ) {
                    view.showError( "Chart", "No document selected in input data" );
                    return;
                }

                doChart( "ReportEarnedValue", e );
            }
        } else {
            super.actionPerformed( e );
        }
    }

    /**
     * Draws a message if input options are incorrect.
     *
     * @return true, if input parameters are ok
     */
    private boolean inputOk( View view ) throws AccessException,
            DataNotFoundException {
        // declarations
        Document document = view.getDocument();
        ValueList inputData = document.collectionValue( "Inputdata" );

        // check input data
        if ( inputData.size() != 1 ||
                (
                        inputData.size() == 1 &&
                                !inputData.get( 0 ).documentLinkValue().getType().equals( "Project" )
                )
        ) {
            view.showError( "Chart", "No project selected" );
            return false;
        }

        // check intervals
        if ( document.stringValue( "Intervals" ) == null || document.stringValue( "Intervals" ).trim().length() == 0 ) {
            view.showError( "Chart", "Please select intervals" );
            return false;
        }

        // check grouping
        if ( document.stringValue( "Grouping" ) == null || document.stringValue( "Grouping" ).trim().length() == 0 ) {
            view.showError( "Chart", "Please select grouping" );
            return false;
        }

        // check progress calculation
        if ( document.stringValue( "ProgressCalculation" ) == null || document.stringValue( "ProgressCalculation" ).trim().length() == 0 ) {
            view.showError( "Chart", "Please select progress calculation" );
            return false;
        }

        // check target options
        if ( document.hasValue( "ShowTarget" ) &&
                !document.getValue( "ShowTarget" ).isNull() &&
                ( document.getValue( "Grouping" ).isNull() ||
                        !document.stringValue( "Grouping" ).
                                equals( "GROUP_SUB_PROJECTS" ) ) ) {
            view.showError( "Chart",
                    "When target times shall be displayed the grouping must " +
                            "be set to GROUP_SUB_PROJECTS" );
            return false;
        }

        return true;
    }
}
