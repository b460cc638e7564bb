package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;

import java.awt.event.ActionEvent;

/**
 * Validates a stock location against its own capacity and the capacity of its warehouse.
 */
public class BackendListener_StockLocation extends DefaultTemplateActionListener {

  @Override
  public boolean validityChecking( ActionEvent actionEvent,
      Document document ) {

    Application application = document.getApplication();

    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( document );

    //Stelle sicher, dass der Bestand die Kapazitaet des Lagerorts nicht ueberschreitet
    if( !document.getValue( "Capacity" ).isNull() ) {
      // Stock is recalculated first so the capacity comparison uses a current figure.
      document.recalculateFigure( "Stock", new FigureAgeDefinition( 0.0 ), false, true, true );
      if( document.doubleValue( "Capacity" ) < document.doubleValue( "Stock" ) ) {
        if( validity == null ) {
          validity = new DocumentValidity( document, (byte)2, null );
        } else {
          validity.add( document.getValidity() );
        }
        validity.invalidateField( "Capacity", (byte)2,
            "Capacity of stock location is exceeded" );
      }
    }

    //Stelle sicher, dass die gesamtheit der im System vorhandenen Lagerorte eines Lagers die Kapazitaet des
    //betroffenen Lagers nicht ueberschreitet
    double warehouseCapacity = 0.0;
    double stockLocationsCapacity = 0.0;

    if( !document.getValue( "Warehouse" ).isNull() ) {
      try {
        Document warehouse = document.followLink( "Warehouse", false );
        if( ( warehouse != null ) && !warehouse.getValue( "Capacity" ).isNull() ) {
          warehouseCapacity = warehouse.doubleValue( "Capacity" );
          // The document's own capacity is counted here, and its stored version is skipped in the
          // loop so it is not counted twice.
          stockLocationsCapacity += document.doubleValue( "Capacity" );
          Query query = Query.create( false, "StockLocation" );
          query.add( Query.exp( "Warehouse", "=", new Value( warehouse.createDocumentLink() ) ) );
          CollectionDocument stls = application.performQuery( query );
          for( int s = 0; s < stls.getDocumentCount(); ++s ) {
            Document stl = stls.getDocument( s );
            if( !stl.createDocumentLink().equals( document.createDocumentLink() ) ) {
              stockLocationsCapacity += stl.doubleValue( "Capacity" );
            }
          }
        }
      } catch( DataNotFoundException ex ) {
      } catch( AccessException ex ) {
      }
    }
    // With no warehouse capacity this stays 0 against 0 and passes; with a capacity, the sum of
    // all location capacities must not exceed it.
    if( warehouseCapacity < stockLocationsCapacity ) {
      if( validity == null ) {
        validity = new DocumentValidity( document, (byte)2, null );
      } else {
        validity.add( document.getValidity() );
      }
      validity.invalidateField( "Capacity", (byte)2,
          "Capacity of warehouse is exceeded" );
    }

    acceptChange( document );

    if( validity == null ) {
      validity = document.getValidity();
    } else {
      validity.add( document.getValidity() );
    }

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }

  /**
   * Holds no checks yet and always returns true.
   */
  protected boolean acceptChange( Document document ) {

    DocumentValidity validity = null;

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }

}
