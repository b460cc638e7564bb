package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

public class BackendListener_EarnedValue extends DefaultChartActionListener {

    /**
     * After the base setup, the description is set to the localized "EarnedValue" caption when the
     * template has that field.
     */
    @Override public void afterCreate(ActionEvent actionEvent, Document document) {
        super.afterCreate( actionEvent, document );
        Application application = document.getApplication();
        if( document.hasValue( "Description" ) ) {
            document.setValue( "Description", application.getCaption( "Value.Chart", "EarnedValue" ) );
        }

    }
}
