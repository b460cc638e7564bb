package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class FrontendListener_ProductChart extends de.norvovex.views.FrontendListener_ChartBase {

  /**
   * Short: Handle incoming ActionEvent
   */  
  @Override
  public void actionPerformed( ActionEvent event ) throws Exception {
    
    // The base class handles the action first; the branches below add chart runs for product
    // actions.
    super.actionPerformed( event );
    
    View view = (View)event.getSource();
    String actionName = event.getActionCommand();

    // All four product actions run the same ProductChart.
    if( actionName.equals( "PerformChart" ) ) {
      doChart( "ProductChart", event );
    }
    else if( actionName.equals( "Report_ProductChart" ) ) {
      doChart( "ProductChart", event );
    }
    else if( actionName.equals( "Report_TicketChart" ) ) {
      doChart( "ProductChart", event );
    }
    else if( actionName.equals( "PerformLicenseOverviewChart" ) ) {
      doChart( "ProductChart", event );
    }
    
  }
  
  /**
   * Short: Handle a query event and fill the document with new Inputdata
   * @param freetext Search expression as typed into the Freetext field
   * @param documentType Document type for which freetext was typed
   * @param application The BSM application
   * @param document The Document to be filled
   */
  @Override
  protected void query( String freetext, String documentType, Application application, Document document ) {
    // Only the license overview chart over ModuleHead gets its own query; all others use the base
    // query.
    String chartName = document.stringValue( "ChartAction" );
    String source = document.stringValue( "DocumentType" );
    if( chartName != null && chartName.equals( "PerformLicenseOverviewChart" )
        && source != null && source.equals( "ModuleHead" ) )
    {
      // Filter Modules only:
      Query query = Query.create( false, source );
      // Filters out entries whose SubModules value is 7.
      query.add( Query.exp( "SubModules", "!=", new Value( (byte) 7 ) ) );
      query.setFreetext( freetext );
      query.setSorting( new DescriptiveSorting() );
      CollectionDocument result = application.perform( query );
      // A missing input list is replaced with the results; otherwise new results are appended
      // without duplicates.
      if( document.collectionValue( "Inputdata" ) == null ) {
        document.setValue( "Inputdata", result.getValue( "Entries" ) );
      } else {
        ValueList entries = result.collectionValue( "Entries" );
        ValueList all = document.collectionValue( "Inputdata" );
        for (Value value : entries) {
          if( !all.contains( value ) ) {
            all.add( value );
          }
        }
      }
    } else {
      super.query( freetext, documentType, application, document );
    }
  }

}
