package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.project.EffortShare;

import java.awt.event.ActionEvent;

public class FrontendListener_EffortShare extends DefaultTemplateActionListener {

    public void onConfirm_ChartPeriod( ActionEvent ae, View view ) {
        // The user picked a new period in the chart period pulldown.
        // We now set his time period accordingly
        Document document = view.getDocument();
        String periodName = document.stringValue("ChartPeriod");
        // A null period name leaves StartTime and EndTime as they were.
        if ( periodName != null ) {
            TimePeriod period = DateUtils.createPeriod( periodName );
            document.setValue( "StartTime", period.getStart() );
            document.setValue( "EndTime", period.getEnd() );
        }
        view.redisplay();
    }

    /**
     * Sets the effort share back to OPEN and refreshes rights on the header and every line in the
     * detail list.
     */
    public void resetState( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        document.setValue( "EffortState", EffortShare.OPEN );

        try {
            // Saving before rightsChanged lets the refreshed rights reflect the OPEN state.
            document.save( true, false );
            document.rightsChanged();
            boolean skipPositions = false;
            if ( view != null ) {
                ViewComponent c = view.get( "EffortShareDetails" );

                // Without a details list there are no lines whose rights need refreshing.
                if ( c == null ) {
                    skipPositions = true;
                } else if ( c instanceof ParentComponent ) {
                    View subView = ( (ParentComponent) c ).getSubView();
                    if ( !( subView instanceof EditListView ) ) {
                        skipPositions = true;
                    } else {
                        EditListView listView = (EditListView) subView;

                        if ( listView.size() < 1 ) {
                            skipPositions = true;
                        }

                        if ( !skipPositions ) {
                            for ( int i =0; i < listView.size(); i++ ) {
                                // A failure on one line is logged and the loop goes on with the
                                // rest.
                                try {
                                    Document line = ( (EditListView) subView ).getDocument(i);
                                    line.rightsChanged();
                                } catch ( DatastoreException ex ) {
                                    application.log( ex );
                                } catch ( AccessException ex ) {
                                    application.log( ex );
                                }
                            }
                        }
                    }
                }
            }
        } catch ( DatastoreException ex ) {
            application.log( ex );
        } catch ( ApplicationException ex ) {
            application.log( ex );
        }

        // Redisplays even when saving failed, and the error is only logged.
        view.redisplay();
    }

}
