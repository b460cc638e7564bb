package de.norvovex.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.ValueList;

/**
 * A period cost document (template PeriodCosts) and its checks.
 */
public class PeriodicCost extends BusinessObjectImpl {

  public PeriodicCost( Document bobData ){
    super( bobData );
  }

  /** Holds no checks of a change; it always accepts. */
  public boolean acceptChange(){
    return true;
  }

  /**
   * The sum of the positions' percentages and how far the sum of their amounts falls short of
   * the period cost's amount.
   */
  public double[] checkPeriodCostPositions(){
    double percentage = 0.0;
    double amounts = 0.0;
    ValueList positions = bobData.collectionValue( "PeriodCostPositions" );
    for( int i = 0; i < positions.size(); i++ ){
      Document position = application.getDocument( positions.get( i ).documentLinkValue() );
      if( position != null ){
        percentage += position.doubleValue( "PercentPart" );
        amounts += position.doubleValue( "AmountPart" );
      }
    }
    return new double[]{ percentage, bobData.doubleValue( "Amount" ) - amounts };
  }

  /**
   * Merges the host's checks of the document with the validity it already has; false, with the
   * merged validity stored on the document, when either found something.
   */
  public boolean valid(){
    DocumentValidity validity = new DocumentValidator().validate( bobData );
    acceptChange();
    if( validity == null ){
      validity = bobData.getValidity();
    }
    else{
      validity.add( bobData.getValidity() );
    }
    if( validity != null ){
      bobData.setValidity( validity );
      return false;
    }
    return true;
  }

}
