package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Resource chart actions; the base class handles the event first, then the chart commands below.
 */
public class FrontendListener_ResourceChart extends FrontendListener_ChartBase
{

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception 
    {
        super.actionPerformed(e); 
        View sourceView = (View) e.getSource();
        Application app = sourceView.getApplication();
      
        if( e.getActionCommand().equals( "PerformChart" ))
        {
            Document parameters = sourceView.getDocument();
            String message = app.getCaption( "Chart", "Start and End must be set" );
            // Both dates are required; if either is missing the chart is not drawn.
            if( parameters.getValue( "End" ).isNull() || parameters.getValue( "Start" ).isNull())
            {
                 sourceView.showDialog( new ViewDialog( (byte) 1, message, (String) null ));
                 return;
            }
            message = app.getCaption( "Error", "Dates of start and end in wrong order" );
            DateTime startDate = null;
            DateTime endDate = null;
            // After the check above both values are set, so the null checks here only guard the
            // order test below.
            if( parameters.getValue( "Start" ) != null && !parameters.getValue( "Start" ).isNull() )
            {
                startDate = parameters.dateValue( "Start" );
            }
            if( parameters.getValue( "End" ) != null && !parameters.getValue( "End" ).isNull()   )
            {
               endDate = parameters.dateValue( "End" );
            }
            // The start must not come after the end; equal dates are allowed.
            if( startDate != null && endDate != null && startDate.compare( endDate ) > 0 )
            {
                 sourceView.showDialog( new ViewDialog( (byte) 2, message, (String) null ));
                 return;
            }      
            doChart( "ResourceChart", e );
        }
        else  if( e.getActionCommand().equals( "PerformMarketingReport" ))
        {
            // The marketing report is drawn with no date checks.
            doChart( "ResourceChart", e );
        }
 
    }
}
