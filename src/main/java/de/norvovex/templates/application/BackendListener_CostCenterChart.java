package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

public class BackendListener_CostCenterChart extends DefaultChartActionListener {

    @Override
    public void afterCreate( ActionEvent actionEvent, Document chart ) {
        super.afterCreate( actionEvent, chart );

        Application application = chart.getApplication();
        // The localized caption is set only on charts whose Description field exists, after the
        // default initialisation has run.
        if ( chart.hasValue( "Description" ) ) {
            chart.setValue( "Description",
                    application.getCaption( "Value.Chart", "CostCenterChart" ) );
        }
    }


}
