package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Listener for account chart documents; builds on the default chart listener.
 */
public class BackendListener_AccountChart
    extends DefaultChartActionListener
{

    public void afterCreate( ActionEvent e, Document document )
    {
        super.afterCreate( e, document );
        
        Application application = document.getApplication();
        // The description is set only if the document has the field, and always overwrites any
        // existing text with the localized caption.
        if( document.hasValue( "Description" ) ) {
            document.setValue( "Description",
                    application.getCaption( "Value.Chart", "AccountChart" ) );
        }
    }

    
}
