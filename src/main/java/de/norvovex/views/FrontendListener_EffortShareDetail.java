package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class FrontendListener_EffortShareDetail extends DefaultTemplateActionListener {

    /**
     * When user selected a new company unit, we try to transfer the cost center.
     */
    public void onConfirm_Unit( ActionEvent ae, View view ) throws Exception {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            // Follows the Unit link; a null result means no unit is set, so nothing changes.
            Document unit = document.followLink( "Unit", false );

            if ( unit != null && unit.hasValue( "CostCenter" ) ) {
                document.setValue( "CostCenter", unit.getValue( "CostCenter" ) );
            }

        } catch ( DatastoreException ex ) {
            application.log( ex );
        }
    }

}
