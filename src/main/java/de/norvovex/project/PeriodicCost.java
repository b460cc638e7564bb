package de.norvovex.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

/**
 * A period cost document (template PeriodCosts) and its checks.
 */
public class PeriodicCost extends BusinessObjectImpl {

  public PeriodicCost( Document bobData ){
    super( bobData );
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
    // Index 0 is the percentage sum, index 1 the shortfall: Amount 1000 with parts 600 and 300
    // gives 100, percentages 60 and 30 give 90; unreadable positions count nothing.
    return new double[]{ percentage, bobData.doubleValue( "Amount" ) - amounts };
  }

}
