package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.project.DirectProjectDependant;

import java.awt.event.ActionEvent;

/**
 * Diese Klasse legt Projektrechte an.
 * 
 * Weiterhin berechnet diese Klasse alle routinemäßig kalkulierbaren Kalkulationswerte
 * und speichert diese in den Bildschirmformularfeldern ab.
 */
public class BackendListener_BraceletCalculation extends DefaultTemplateActionListener {

  Document document;

  /**
   * Stores the document in the field first, because calculateFields reads and writes only through
   * this field and takes no parameter. All derived fields are written here, before the update is
   * saved, and project rights are created after that.
   */
  public void beforeUpdate( ActionEvent actionEvent, Document document ) throws Exception {
    this.document = document;
    calculateFields();
    new DirectProjectDependant( document ).createRights( true );
  }

  /**
   * Same sequence as beforeUpdate: store the document, recalculate every derived field, then
   * create the project rights. On insert, each field that holds a value typically counts as
   * changed, so the per-material blocks below normally run for all materials.
   */
  public void beforeInsert( ActionEvent actionEvent, Document document ) throws Exception {
    this.document = document;
    calculateFields();
    new DirectProjectDependant( document ).createRights( true );
  }

  /**
   * Fills every derived calculation field of the document. Most results exist six times, with
   * suffixes none and 2 to 6, and each of the six columns is calculated independently with the
   * same formulas. The order of the steps matters: each later step reads values with
   * document.doubleValue that an earlier step has just written with setValue. Moving a block above
   * the block it reads from would make it work with the previously stored value.
   */
  private void calculateFields() {

    // "Material Direktkosten" (Materialbeschaffung)
    double uppLeath1Value = 0;
    double uppLeath2Value = 0;
    double uppLeath3Value = 0;
    double linLeathValue = 0;
    double buckleValue = 0;
    double supplValue = 0;
    double packValue = 0;
    double pPinValue = 0;
    double pAxisValue = 0;
    double tubeValue = 0;
    double subConValue = 0;

    // A material line is recalculated only when its price, its PiecesF or its Number has changed.
    // If none of the three changed, the six stored Value fields keep their previous contents, and
    // those stored contents are what the sums below read.
    if( document.getValue( "UppLeath1Price" ).hasChanged()
        || document.getValue( "UppLeath1PiecesF" ).hasChanged()
        || document.getValue( "UppLeath1Number" ).hasChanged() ) {
      // Guards the division. If PiecesF is 0 or negative, the value stays 0 and 0 is written to
      // all six columns. Example: Price 12, PiecesF 4, Number 2 gives (12 / 4) * 2 = 6.
      if( document.doubleValue( "UppLeath1PiecesF" ) > 0 )
        uppLeath1Value = (document.doubleValue( "UppLeath1Price" ) / document
            .doubleValue( "UppLeath1PiecesF" )) * document.doubleValue( "UppLeath1Number" );
      // The same material value is copied into all six columns. A material line therefore
      // contributes equally to MatUnitPrice through MatUnitPrice6, even though each column can be
      // edited separately afterwards.
      document.setValue( "UppLeath1Value", uppLeath1Value );
      document.setValue( "UppLeath1Value2", uppLeath1Value );
      document.setValue( "UppLeath1Value3", uppLeath1Value );
      document.setValue( "UppLeath1Value4", uppLeath1Value );
      document.setValue( "UppLeath1Value5", uppLeath1Value );
      document.setValue( "UppLeath1Value6", uppLeath1Value );
    }
    if( document.getValue( "UppLeath2Price" ).hasChanged()
        || document.getValue( "UppLeath2PiecesF" ).hasChanged()
        || document.getValue( "UppLeath2Number" ).hasChanged() ) {
      if( document.doubleValue( "UppLeath2PiecesF" ) > 0 )
        uppLeath2Value = (document.doubleValue( "UppLeath2Price" ) / document
            .doubleValue( "UppLeath2PiecesF" )) * document.doubleValue( "UppLeath2Number" );
      document.setValue( "UppLeath2Value", uppLeath2Value );
      document.setValue( "UppLeath2Value2", uppLeath2Value );
      document.setValue( "UppLeath2Value3", uppLeath2Value );
      document.setValue( "UppLeath2Value4", uppLeath2Value );
      document.setValue( "UppLeath2Value5", uppLeath2Value );
      document.setValue( "UppLeath2Value6", uppLeath2Value );
    }
    if( document.getValue( "UppLeath3Price" ).hasChanged()
        || document.getValue( "UppLeath3PiecesF" ).hasChanged()
        || document.getValue( "UppLeath3Number" ).hasChanged() ) {
      if( document.doubleValue( "UppLeath3PiecesF" ) > 0 )
        uppLeath3Value = (document.doubleValue( "UppLeath3Price" ) / document
            .doubleValue( "UppLeath3PiecesF" )) * document.doubleValue( "UppLeath3Number" );
      document.setValue( "UppLeath3Value", uppLeath3Value );
      document.setValue( "UppLeath3Value2", uppLeath3Value );
      document.setValue( "UppLeath3Value3", uppLeath3Value );
      document.setValue( "UppLeath3Value4", uppLeath3Value );
      document.setValue( "UppLeath3Value5", uppLeath3Value );
      document.setValue( "UppLeath3Value6", uppLeath3Value );
    }
    if( document.getValue( "LinLeathPrice" ).hasChanged()
        || document.getValue( "LinLeathPiecesF" ).hasChanged()
        || document.getValue( "LinLeathNumber" ).hasChanged() ) {
      if( document.doubleValue( "LinLeathPiecesF" ) > 0 )
        linLeathValue = (document.doubleValue( "LinLeathPrice" ) / document
            .doubleValue( "LinLeathPiecesF" )) * document.doubleValue( "LinLeathNumber" );
      document.setValue( "LinLeathValue", linLeathValue );
      document.setValue( "LinLeathValue2", linLeathValue );
      document.setValue( "LinLeathValue3", linLeathValue );
      document.setValue( "LinLeathValue4", linLeathValue );
      document.setValue( "LinLeathValue5", linLeathValue );
      document.setValue( "LinLeathValue6", linLeathValue );
    }
    if( document.getValue( "BucklePrice" ).hasChanged()
        || document.getValue( "BucklePiecesF" ).hasChanged()
        || document.getValue( "BuckleNumber" ).hasChanged() ) {
      if( document.doubleValue( "BucklePiecesF" ) > 0 )
        buckleValue = (document.doubleValue( "BucklePrice" ) / document
            .doubleValue( "BucklePiecesF" )) * document.doubleValue( "BuckleNumber" );
      document.setValue( "BuckleValue", buckleValue );
      document.setValue( "BuckleValue2", buckleValue );
      document.setValue( "BuckleValue3", buckleValue );
      document.setValue( "BuckleValue4", buckleValue );
      document.setValue( "BuckleValue5", buckleValue );
      document.setValue( "BuckleValue6", buckleValue );
    }
    if( document.getValue( "SupplPrice" ).hasChanged()
        || document.getValue( "SupplPiecesF" ).hasChanged()
        || document.getValue( "SupplNumber" ).hasChanged() ) {
      if( document.doubleValue( "SupplPiecesF" ) > 0 )
        supplValue = (document.doubleValue( "SupplPrice" ) / document
            .doubleValue( "SupplPiecesF" )) * document.doubleValue( "SupplNumber" );
      document.setValue( "SupplValue", supplValue );
      document.setValue( "SupplValue2", supplValue );
      document.setValue( "SupplValue3", supplValue );
      document.setValue( "SupplValue4", supplValue );
      document.setValue( "SupplValue5", supplValue );
      document.setValue( "SupplValue6", supplValue );
    }
    if( document.getValue( "PackPrice" ).hasChanged()
        || document.getValue( "PackPiecesF" ).hasChanged()
        || document.getValue( "PackNumber" ).hasChanged() ) {
      if( document.doubleValue( "PackPiecesF" ) > 0 )
        packValue = (document.doubleValue( "PackPrice" ) / document
            .doubleValue( "PackPiecesF" )) * document.doubleValue( "PackNumber" );
      document.setValue( "PackValue", packValue );
      document.setValue( "PackValue2", packValue );
      document.setValue( "PackValue3", packValue );
      document.setValue( "PackValue4", packValue );
      document.setValue( "PackValue5", packValue );
      document.setValue( "PackValue6", packValue );
    }
    if( document.getValue( "PPinPrice" ).hasChanged()
        || document.getValue( "PPinPiecesF" ).hasChanged()
        || document.getValue( "PPinNumber" ).hasChanged() ) {
      if( document.doubleValue( "PPinPiecesF" ) > 0 )
        pPinValue = (document.doubleValue( "PPinPrice" ) / document
            .doubleValue( "PPinPiecesF" )) * document.doubleValue( "PPinNumber" );
      document.setValue( "PPinValue", pPinValue );
      document.setValue( "PPinValue2", pPinValue );
      document.setValue( "PPinValue3", pPinValue );
      document.setValue( "PPinValue4", pPinValue );
      document.setValue( "PPinValue5", pPinValue );
      document.setValue( "PPinValue6", pPinValue );
    }
    if( document.getValue( "PAxisPrice" ).hasChanged()
        || document.getValue( "PAxisPiecesF" ).hasChanged()
        || document.getValue( "PAxisNumber" ).hasChanged() ) {
      if( document.doubleValue( "PAxisPiecesF" ) > 0 )
        pAxisValue = (document.doubleValue( "PAxisPrice" ) / document
            .doubleValue( "PAxisPiecesF" )) * document.doubleValue( "PAxisNumber" );
      document.setValue( "PAxisValue", pAxisValue );
      document.setValue( "PAxisValue2", pAxisValue );
      document.setValue( "PAxisValue3", pAxisValue );
      document.setValue( "PAxisValue4", pAxisValue );
      document.setValue( "PAxisValue5", pAxisValue );
      document.setValue( "PAxisValue6", pAxisValue );
    }
    if( document.getValue( "TubePrice" ).hasChanged()
        || document.getValue( "TubePiecesF" ).hasChanged()
        || document.getValue( "TubeNumber" ).hasChanged() ) {
      if( document.doubleValue( "TubePiecesF" ) > 0 )
        tubeValue = (document.doubleValue( "TubePrice" ) / document
            .doubleValue( "TubePiecesF" )) * document.doubleValue( "TubeNumber" );
      document.setValue( "TubeValue", tubeValue );
      document.setValue( "TubeValue2", tubeValue );
      document.setValue( "TubeValue3", tubeValue );
      document.setValue( "TubeValue4", tubeValue );
      document.setValue( "TubeValue5", tubeValue );
      document.setValue( "TubeValue6", tubeValue );
    }
    if( document.getValue( "SubConPrice" ).hasChanged()
        || document.getValue( "SubConPiecesF" ).hasChanged()
        || document.getValue( "SubConNumber" ).hasChanged() ) {
      if( document.doubleValue( "SubConPiecesF" ) > 0 )
        subConValue = (document.doubleValue( "SubConPrice" ) / document
            .doubleValue( "SubConPiecesF" )) * document.doubleValue( "SubConNumber" );
      document.setValue( "SubConValue", subConValue );
      document.setValue( "SubConValue2", subConValue );
      document.setValue( "SubConValue3", subConValue );
      document.setValue( "SubConValue4", subConValue );
      document.setValue( "SubConValue5", subConValue );
      document.setValue( "SubConValue6", subConValue );
    }

    // "Materialbeschaffung"
    document.setValue( "MatUnitPrice", document.doubleValue( "UppLeath1Value" )
        + document.doubleValue( "UppLeath2Value" ) + document.doubleValue( "UppLeath3Value" )
        + document.doubleValue( "LinLeathValue" ) + document.doubleValue( "BuckleValue" )
        + document.doubleValue( "SupplValue" ) + document.doubleValue( "PackValue" )
        + document.doubleValue( "PPinValue" ) + document.doubleValue( "PAxisValue" )
        + document.doubleValue( "TubeValue" ) + document.doubleValue( "SubConValue" ) );
    document.setValue( "MatUnitPrice2", document.doubleValue( "UppLeath1Value2" )
        + document.doubleValue( "UppLeath2Value2" ) + document.doubleValue( "UppLeath3Value2" )
        + document.doubleValue( "LinLeathValue2" ) + document.doubleValue( "BuckleValue2" )
        + document.doubleValue( "SupplValue2" ) + document.doubleValue( "PackValue2" )
        + document.doubleValue( "PPinValue2" ) + document.doubleValue( "PAxisValue2" )
        + document.doubleValue( "TubeValue2" ) + document.doubleValue( "SubConValue2" ) );
    document.setValue( "MatUnitPrice3", document.doubleValue( "UppLeath1Value3" )
        + document.doubleValue( "UppLeath2Value3" ) + document.doubleValue( "UppLeath3Value3" )
        + document.doubleValue( "LinLeathValue3" ) + document.doubleValue( "BuckleValue3" )
        + document.doubleValue( "SupplValue3" ) + document.doubleValue( "PackValue3" )
        + document.doubleValue( "PPinValue3" ) + document.doubleValue( "PAxisValue3" )
        + document.doubleValue( "TubeValue3" ) + document.doubleValue( "SubConValue3" ) );
    document.setValue( "MatUnitPrice4", document.doubleValue( "UppLeath1Value4" )
        + document.doubleValue( "UppLeath2Value4" ) + document.doubleValue( "UppLeath3Value4" )
        + document.doubleValue( "LinLeathValue4" ) + document.doubleValue( "BuckleValue4" )
        + document.doubleValue( "SupplValue4" ) + document.doubleValue( "PackValue4" )
        + document.doubleValue( "PPinValue4" ) + document.doubleValue( "PAxisValue4" )
        + document.doubleValue( "TubeValue4" ) + document.doubleValue( "SubConValue4" ) );
    document.setValue( "MatUnitPrice5", document.doubleValue( "UppLeath1Value5" )
        + document.doubleValue( "UppLeath2Value5" ) + document.doubleValue( "UppLeath3Value5" )
        + document.doubleValue( "LinLeathValue5" ) + document.doubleValue( "BuckleValue5" )
        + document.doubleValue( "SupplValue5" ) + document.doubleValue( "PackValue5" )
        + document.doubleValue( "PPinValue5" ) + document.doubleValue( "PAxisValue5" )
        + document.doubleValue( "TubeValue5" ) + document.doubleValue( "SubConValue5" ) );
    document.setValue( "MatUnitPrice6", document.doubleValue( "UppLeath1Value6" )
        + document.doubleValue( "UppLeath2Value6" ) + document.doubleValue( "UppLeath3Value6" )
        + document.doubleValue( "LinLeathValue6" ) + document.doubleValue( "BuckleValue6" )
        + document.doubleValue( "SupplValue6" ) + document.doubleValue( "PackValue6" )
        + document.doubleValue( "PPinValue6" ) + document.doubleValue( "PAxisValue6" )
        + document.doubleValue( "TubeValue6" ) + document.doubleValue( "SubConValue6" ) );

    // MatGeneralCost is entered as a percentage. For example, 8 becomes 0.08, so a MatUnitPrice of
    // 50 gives a MatGeneralPrice of 4 and a MatTotalPrice of 54. A single rate is applied to all
    // six columns.
    double matGeneralCostPrc = document.doubleValue( "MatGeneralCost" ) / 100;
    document.setValue( "MatGeneralPrice", document.doubleValue( "MatUnitPrice" )
        * matGeneralCostPrc );
    document.setValue( "MatGeneralPrice2", document.doubleValue( "MatUnitPrice2" )
        * matGeneralCostPrc );
    document.setValue( "MatGeneralPrice3", document.doubleValue( "MatUnitPrice3" )
        * matGeneralCostPrc );
    document.setValue( "MatGeneralPrice4", document.doubleValue( "MatUnitPrice4" )
        * matGeneralCostPrc );
    document.setValue( "MatGeneralPrice5", document.doubleValue( "MatUnitPrice5" )
        * matGeneralCostPrc );
    document.setValue( "MatGeneralPrice6", document.doubleValue( "MatUnitPrice6" )
        * matGeneralCostPrc );
    // Reads MatGeneralPrice, which was written just above, so this must stay after the
    // general-cost lines.
    document.setValue( "MatTotalPrice", document.doubleValue( "MatUnitPrice" )
        + document.doubleValue( "MatGeneralPrice" ) );
    document.setValue( "MatTotalPrice2", document.doubleValue( "MatUnitPrice2" )
        + document.doubleValue( "MatGeneralPrice2" ) );
    document.setValue( "MatTotalPrice3", document.doubleValue( "MatUnitPrice3" )
        + document.doubleValue( "MatGeneralPrice3" ) );
    document.setValue( "MatTotalPrice4", document.doubleValue( "MatUnitPrice4" )
        + document.doubleValue( "MatGeneralPrice4" ) );
    document.setValue( "MatTotalPrice5", document.doubleValue( "MatUnitPrice5" )
        + document.doubleValue( "MatGeneralPrice5" ) );
    document.setValue( "MatTotalPrice6", document.doubleValue( "MatUnitPrice6" )
        + document.doubleValue( "MatGeneralPrice6" ) );

    // "Herstellkosten"
    double ratioTimePrice = 0;
    // The time cost is recalculated only when one of its two inputs has changed. Otherwise the
    // stored Time and RatioTimePrice fields remain untouched.
    if( document.getValue( "RatioTimeCost" ).hasChanged()
        || document.getValue( "RatioTimeCost2" ).hasChanged() ) {
      double ratioTimeCost = document.doubleValue( "RatioTimeCost" );
      // Time1 to Time6 are overwritten only when RatioTimeCost itself changed. A change to
      // RatioTimeCost2 alone leaves them as they are.
      if( document.getValue( "RatioTimeCost" ).hasChanged() ) {
        document.setValue( "Time1", ratioTimeCost );
        document.setValue( "Time2", ratioTimeCost );
        document.setValue( "Time3", ratioTimeCost );
        document.setValue( "Time4", ratioTimeCost );
        document.setValue( "Time5", ratioTimeCost );
        document.setValue( "Time6", ratioTimeCost );
      }
      // Example: a RatioTimeCost of 40 multiplied by a RatioTimeCost2 of 2.5 gives 100.
      ratioTimePrice = ratioTimeCost * document.doubleValue( "RatioTimeCost2" );// Stundenansatz/Lohn mal Stundenzahl/Schichten pro Auftrag
      // Only a positive product is written. If the product is 0 or negative, the six
      // RatioTimePrice fields keep whatever they held before.
      if( ratioTimePrice > 0 ) {
        document.setValue( "RatioTimePrice", ratioTimePrice );
        document.setValue( "RatioTimePrice2", ratioTimePrice );
        document.setValue( "RatioTimePrice3", ratioTimePrice );
        document.setValue( "RatioTimePrice4", ratioTimePrice );
        document.setValue( "RatioTimePrice5", ratioTimePrice );
        document.setValue( "RatioTimePrice6", ratioTimePrice );
      }
    }

    // Reads RatioTimePrice from the document, not from the local variable, so the stored value is
    // used even when the block above did not run. Example: 100 at 15 percent gives a
    // ManufGeneralPrice of 15 and a ManufTotalPrice of 115.
    double manufGeneralCostPrc = document.doubleValue( "ManufGeneralCost" ) / 100;
    document.setValue( "ManufGeneralPrice", document.doubleValue( "RatioTimePrice" )
        * manufGeneralCostPrc );
    document.setValue( "ManufGeneralPrice2", document.doubleValue( "RatioTimePrice2" )
        * manufGeneralCostPrc );
    document.setValue( "ManufGeneralPrice3", document.doubleValue( "RatioTimePrice3" )
        * manufGeneralCostPrc );
    document.setValue( "ManufGeneralPrice4", document.doubleValue( "RatioTimePrice4" )
        * manufGeneralCostPrc );
    document.setValue( "ManufGeneralPrice5", document.doubleValue( "RatioTimePrice5" )
        * manufGeneralCostPrc );
    document.setValue( "ManufGeneralPrice6", document.doubleValue( "RatioTimePrice6" )
        * manufGeneralCostPrc );

    document.setValue( "ManufTotalPrice", document.doubleValue( "RatioTimePrice" )
        + document.doubleValue( "ManufGeneralPrice" ) );
    document.setValue( "ManufTotalPrice2", document.doubleValue( "RatioTimePrice2" )
        + document.doubleValue( "ManufGeneralPrice2" ) );
    document.setValue( "ManufTotalPrice3", document.doubleValue( "RatioTimePrice3" )
        + document.doubleValue( "ManufGeneralPrice3" ) );
    document.setValue( "ManufTotalPrice4", document.doubleValue( "RatioTimePrice4" )
        + document.doubleValue( "ManufGeneralPrice4" ) );
    document.setValue( "ManufTotalPrice5", document.doubleValue( "RatioTimePrice5" )
        + document.doubleValue( "ManufGeneralPrice5" ) );
    document.setValue( "ManufTotalPrice6", document.doubleValue( "RatioTimePrice6" )
        + document.doubleValue( "ManufGeneralPrice6" ) );

    // Administration and research surcharges are both calculated on the sum of manufacturing total
    // and material total. Example: 115 + 54 = 169, and at 5 percent that gives an AdminPrice of
    // 8.45. These lines need ManufTotalPrice and MatTotalPrice to be written first.
    double adminCostPrc = document.doubleValue( "AdminCost" ) / 100;
    document
        .setValue( "AdminPrice", (document.doubleValue( "ManufTotalPrice" ) + document
            .doubleValue( "MatTotalPrice" ))
            * adminCostPrc );
    document.setValue( "AdminPrice2", (document.doubleValue( "ManufTotalPrice2" ) + document
        .doubleValue( "MatTotalPrice2" ))
        * adminCostPrc );
    document.setValue( "AdminPrice3", (document.doubleValue( "ManufTotalPrice3" ) + document
        .doubleValue( "MatTotalPrice3" ))
        * adminCostPrc );
    document.setValue( "AdminPrice4", (document.doubleValue( "ManufTotalPrice4" ) + document
        .doubleValue( "MatTotalPrice4" ))
        * adminCostPrc );
    document.setValue( "AdminPrice5", (document.doubleValue( "ManufTotalPrice5" ) + document
        .doubleValue( "MatTotalPrice5" ))
        * adminCostPrc );
    document.setValue( "AdminPrice6", (document.doubleValue( "ManufTotalPrice6" ) + document
        .doubleValue( "MatTotalPrice6" ))
        * adminCostPrc );

    double resDevCostPrc = document.doubleValue( "ResDevCost" ) / 100;
    document
        .setValue( "ResDevPrice", (document.doubleValue( "ManufTotalPrice" ) + document
            .doubleValue( "MatTotalPrice" ))
            * resDevCostPrc );
    document.setValue( "ResDevPrice2", (document.doubleValue( "ManufTotalPrice2" ) + document
        .doubleValue( "MatTotalPrice2" ))
        * resDevCostPrc );
    document.setValue( "ResDevPrice3", (document.doubleValue( "ManufTotalPrice3" ) + document
        .doubleValue( "MatTotalPrice3" ))
        * resDevCostPrc );
    document.setValue( "ResDevPrice4", (document.doubleValue( "ManufTotalPrice4" ) + document
        .doubleValue( "MatTotalPrice4" ))
        * resDevCostPrc );
    document.setValue( "ResDevPrice5", (document.doubleValue( "ManufTotalPrice5" ) + document
        .doubleValue( "MatTotalPrice5" ))
        * resDevCostPrc );
    document.setValue( "ResDevPrice6", (document.doubleValue( "ManufTotalPrice6" ) + document
        .doubleValue( "MatTotalPrice6" ))
        * resDevCostPrc );

    // Production total = manufacturing + admin + research + material. Example: 115 + 8.45 + 3.38 +
    // 54 = 180.83.
    document.setValue( "ProdTotalPrice", document.doubleValue( "ManufTotalPrice" )
        + document.doubleValue( "AdminPrice" ) + document.doubleValue( "ResDevPrice" )
        + document.doubleValue( "MatTotalPrice" ) );
    document.setValue( "ProdTotalPrice2", document.doubleValue( "ManufTotalPrice2" )
        + document.doubleValue( "AdminPrice2" ) + document.doubleValue( "ResDevPrice2" )
        + document.doubleValue( "MatTotalPrice2" ) );
    document.setValue( "ProdTotalPrice3", document.doubleValue( "ManufTotalPrice3" )
        + document.doubleValue( "AdminPrice3" ) + document.doubleValue( "ResDevPrice3" )
        + document.doubleValue( "MatTotalPrice3" ) );
    document.setValue( "ProdTotalPrice4", document.doubleValue( "ManufTotalPrice4" )
        + document.doubleValue( "AdminPrice4" ) + document.doubleValue( "ResDevPrice4" )
        + document.doubleValue( "MatTotalPrice4" ) );
    document.setValue( "ProdTotalPrice5", document.doubleValue( "ManufTotalPrice5" )
        + document.doubleValue( "AdminPrice5" ) + document.doubleValue( "ResDevPrice5" )
        + document.doubleValue( "MatTotalPrice5" ) );
    document.setValue( "ProdTotalPrice6", document.doubleValue( "ManufTotalPrice6" )
        + document.doubleValue( "AdminPrice6" ) + document.doubleValue( "ResDevPrice6" )
        + document.doubleValue( "MatTotalPrice6" ) );

    // "Einkaufspreis"
    double producCostPrc = document.doubleValue( "ProducCost" ) / 100;
    // The producer profit is a percentage of ProdTotalPrice. Example: 180.83 at 10 percent gives
    // 18.08.
    document.setValue( "ProducProfit", document.doubleValue( "ProdTotalPrice" )
        * producCostPrc );
    document.setValue( "ProducProfit2", document.doubleValue( "ProdTotalPrice2" )
        * producCostPrc );
    document.setValue( "ProducProfit3", document.doubleValue( "ProdTotalPrice3" )
        * producCostPrc );
    document.setValue( "ProducProfit4", document.doubleValue( "ProdTotalPrice4" )
        * producCostPrc );
    document.setValue( "ProducProfit5", document.doubleValue( "ProdTotalPrice5" )
        * producCostPrc );
    document.setValue( "ProducProfit6", document.doubleValue( "ProdTotalPrice6" )
        * producCostPrc );

    // Ermittlung des "normalen" Einkaufspreises ohne spezifizierte Handelsspanne
    double purchasePrice = document.doubleValue( "ProdTotalPrice" )
        + document.doubleValue( "ProducProfit" );
    double purchasePrice2 = document.doubleValue( "ProdTotalPrice2" )
        + document.doubleValue( "ProducProfit2" );
    double purchasePrice3 = document.doubleValue( "ProdTotalPrice3" )
        + document.doubleValue( "ProducProfit3" );
    double purchasePrice4 = document.doubleValue( "ProdTotalPrice4" )
        + document.doubleValue( "ProducProfit4" );
    double purchasePrice5 = document.doubleValue( "ProdTotalPrice5" )
        + document.doubleValue( "ProducProfit5" );
    double purchasePrice6 = document.doubleValue( "ProdTotalPrice6" )
        + document.doubleValue( "ProducProfit6" );
    // The PurchasePrice fields always receive the calculated price. The special price applied
    // below never reaches these fields; it changes only the local variables used by the steps that
    // follow.
    document.setValue( "PurchasePrice", purchasePrice );
    document.setValue( "PurchasePrice2", purchasePrice2 );
    document.setValue( "PurchasePrice3", purchasePrice3 );
    document.setValue( "PurchasePrice4", purchasePrice4 );
    document.setValue( "PurchasePrice5", purchasePrice5 );
    document.setValue( "PurchasePrice6", purchasePrice6 );

    // "Auftragsbezogene Handelsspanne": Wenn SpecialPrice > 0
    if( document.doubleValue( "SpecialPrice" ) > 0 )
      purchasePrice = document.doubleValue( "SpecialPrice" );
    if( document.doubleValue( "SpecialPrice2" ) > 0 )
      purchasePrice2 = document.doubleValue( "SpecialPrice2" );
    if( document.doubleValue( "SpecialPrice3" ) > 0 )
      purchasePrice3 = document.doubleValue( "SpecialPrice3" );
    if( document.doubleValue( "SpecialPrice4" ) > 0 )
      purchasePrice4 = document.doubleValue( "SpecialPrice4" );
    if( document.doubleValue( "SpecialPrice5" ) > 0 )
      purchasePrice5 = document.doubleValue( "SpecialPrice5" );
    if( document.doubleValue( "SpecialPrice6" ) > 0 )
      purchasePrice6 = document.doubleValue( "SpecialPrice6" );

    // These three surcharges are percentages of the purchase price after any SpecialPrice has been
    // applied. Example: a purchase price of 200 at 3 percent gives 6.
    double res2DevCost2Prc = document.doubleValue( "Res2DevCost2" ) / 100;
    document.setValue( "Res2DevPrice", purchasePrice * res2DevCost2Prc );
    document.setValue( "Res2DevPrice2", purchasePrice2 * res2DevCost2Prc );
    document.setValue( "Res2DevPrice3", purchasePrice3 * res2DevCost2Prc );
    document.setValue( "Res2DevPrice4", purchasePrice4 * res2DevCost2Prc );
    document.setValue( "Res2DevPrice5", purchasePrice5 * res2DevCost2Prc );
    document.setValue( "Res2DevPrice6", purchasePrice6 * res2DevCost2Prc );

    double adLogCostPrc = document.doubleValue( "AdLogCost" ) / 100;
    document.setValue( "AdLogPrice", purchasePrice * adLogCostPrc );
    document.setValue( "AdLogPrice2", purchasePrice2 * adLogCostPrc );
    document.setValue( "AdLogPrice3", purchasePrice3 * adLogCostPrc );
    document.setValue( "AdLogPrice4", purchasePrice4 * adLogCostPrc );
    document.setValue( "AdLogPrice5", purchasePrice5 * adLogCostPrc );
    document.setValue( "AdLogPrice6", purchasePrice6 * adLogCostPrc );

    double markCostPrc = document.doubleValue( "MarkCost" ) / 100;
    document.setValue( "MarkPrice", purchasePrice * markCostPrc );
    document.setValue( "MarkPrice2", purchasePrice2 * markCostPrc );
    document.setValue( "MarkPrice3", purchasePrice3 * markCostPrc );
    document.setValue( "MarkPrice4", purchasePrice4 * markCostPrc );
    document.setValue( "MarkPrice5", purchasePrice5 * markCostPrc );
    document.setValue( "MarkPrice6", purchasePrice6 * markCostPrc );

    // "Vertriebskosten"
    double profitMarginPrc = document.doubleValue( "ProfitMargin" ) / 100;
    // The profit margin is taken on purchase price + Res2Dev + AdLog + Mark + ExtraValue. These
    // lines read the surcharge fields written just above, so they must stay after them. ExtraValue
    // is only read here, never written.
    document.setValue( "ProfMarginPrice", (purchasePrice
        + document.doubleValue( "Res2DevPrice" ) + document.doubleValue( "AdLogPrice" )
        + document.doubleValue( "MarkPrice" ) + document.doubleValue( "ExtraValue" ))
        * profitMarginPrc );
    document.setValue( "ProfMarginPrice2", (purchasePrice2
        + document.doubleValue( "Res2DevPrice2" ) + document.doubleValue( "AdLogPrice2" )
        + document.doubleValue( "MarkPrice2" ) + document.doubleValue( "ExtraValue2" ))
        * profitMarginPrc );
    document.setValue( "ProfMarginPrice3", (purchasePrice3
        + document.doubleValue( "Res2DevPrice3" ) + document.doubleValue( "AdLogPrice3" )
        + document.doubleValue( "MarkPrice3" ) + document.doubleValue( "ExtraValue3" ))
        * profitMarginPrc );
    document.setValue( "ProfMarginPrice4", (purchasePrice4
        + document.doubleValue( "Res2DevPrice4" ) + document.doubleValue( "AdLogPrice4" )
        + document.doubleValue( "MarkPrice4" ) + document.doubleValue( "ExtraValue4" ))
        * profitMarginPrc );
    document.setValue( "ProfMarginPrice5", (purchasePrice5
        + document.doubleValue( "Res2DevPrice5" ) + document.doubleValue( "AdLogPrice5" )
        + document.doubleValue( "MarkPrice5" ) + document.doubleValue( "ExtraValue5" ))
        * profitMarginPrc );
    document.setValue( "ProfMarginPrice6", (purchasePrice6
        + document.doubleValue( "Res2DevPrice6" ) + document.doubleValue( "AdLogPrice6" )
        + document.doubleValue( "MarkPrice6" ) + document.doubleValue( "ExtraValue6" ))
        * profitMarginPrc );

    double chargeAuxPrc = document.doubleValue( "ChargeAuxPrc" ) / 100;
    // The charge on auxiliary parts uses a single rate for all six columns. Example: AuxParts 20
    // at 10 percent gives a ChargeAuxPrice of 2, so chargeAuxParts = 22.
    document.setValue( "ChargeAuxPrice", document.doubleValue( "AuxParts" )
        * chargeAuxPrc );
    document.setValue( "ChargeAuxPrice2", document.doubleValue( "AuxParts2" )
        * chargeAuxPrc );
    document.setValue( "ChargeAuxPrice3", document.doubleValue( "AuxParts3" )
        * chargeAuxPrc );
    document.setValue( "ChargeAuxPrice4", document.doubleValue( "AuxParts4" )
        * chargeAuxPrc );
    document.setValue( "ChargeAuxPrice5", document.doubleValue( "AuxParts5" )
        * chargeAuxPrc );
    document.setValue( "ChargeAuxPrice6", document.doubleValue( "AuxParts6" )
        * chargeAuxPrc );

    double chargeAuxParts = document.doubleValue( "AuxParts" )
        + document.doubleValue( "ChargeAuxPrice" );
    double chargeAuxParts2 = document.doubleValue( "AuxParts2" )
        + document.doubleValue( "ChargeAuxPrice2" );
    double chargeAuxParts3 = document.doubleValue( "AuxParts3" )
        + document.doubleValue( "ChargeAuxPrice3" );
    double chargeAuxParts4 = document.doubleValue( "AuxParts4" )
        + document.doubleValue( "ChargeAuxPrice4" );
    double chargeAuxParts5 = document.doubleValue( "AuxParts5" )
        + document.doubleValue( "ChargeAuxPrice5" );
    double chargeAuxParts6 = document.doubleValue( "AuxParts6" )
        + document.doubleValue( "ChargeAuxPrice6" );

    // The effective price is the purchase price plus auxiliary parts with their charge, profit
    // margin, the three surcharges and ExtraValue. The calculated result is stored in
    // EffectivePrice before any DefSalesPrice is considered.
    double effectivePrice = purchasePrice + chargeAuxParts
        + document.doubleValue( "ProfMarginPrice" ) + document.doubleValue( "Res2DevPrice" )
        + document.doubleValue( "AdLogPrice" ) + document.doubleValue( "MarkPrice" )
        + document.doubleValue( "ExtraValue" );
    double effectivePrice2 = purchasePrice2 + chargeAuxParts2
        + document.doubleValue( "ProfMarginPrice2" ) + document.doubleValue( "Res2DevPrice2" )
        + document.doubleValue( "AdLogPrice2" ) + document.doubleValue( "MarkPrice2" )
        + document.doubleValue( "ExtraValue2" );
    double effectivePrice3 = purchasePrice3 + chargeAuxParts3
        + document.doubleValue( "ProfMarginPrice3" ) + document.doubleValue( "Res2DevPrice3" )
        + document.doubleValue( "AdLogPrice3" ) + document.doubleValue( "MarkPrice3" )
        + document.doubleValue( "ExtraValue3" );
    double effectivePrice4 = purchasePrice4 + chargeAuxParts4
        + document.doubleValue( "ProfMarginPrice4" ) + document.doubleValue( "Res2DevPrice4" )
        + document.doubleValue( "AdLogPrice4" ) + document.doubleValue( "MarkPrice4" )
        + document.doubleValue( "ExtraValue4" );
    double effectivePrice5 = purchasePrice5 + chargeAuxParts5
        + document.doubleValue( "ProfMarginPrice5" ) + document.doubleValue( "Res2DevPrice5" )
        + document.doubleValue( "AdLogPrice5" ) + document.doubleValue( "MarkPrice5" )
        + document.doubleValue( "ExtraValue5" );
    double effectivePrice6 = purchasePrice6 + chargeAuxParts6
        + document.doubleValue( "ProfMarginPrice6" ) + document.doubleValue( "Res2DevPrice6" )
        + document.doubleValue( "AdLogPrice6" ) + document.doubleValue( "MarkPrice6" )
        + document.doubleValue( "ExtraValue6" );

    document.setValue( "EffectivePrice", effectivePrice );
    document.setValue( "EffectivePrice2", effectivePrice2 );
    document.setValue( "EffectivePrice3", effectivePrice3 );
    document.setValue( "EffectivePrice4", effectivePrice4 );
    document.setValue( "EffectivePrice5", effectivePrice5 );
    document.setValue( "EffectivePrice6", effectivePrice6 );

    // Ein gesetzter Verkaufspreis gilt; sonst (DefSalesPrice = 0) wird er
    // auf den effektiven Preis gesetzt
    if( document.doubleValue( "DefSalesPrice" ) > 0 ) {
      effectivePrice = document.doubleValue( "DefSalesPrice" );
    } else {
      document.setValue( "DefSalesPrice", effectivePrice );
    }
    if( document.doubleValue( "DefSalesPrice2" ) > 0 ) {
      effectivePrice2 = document.doubleValue( "DefSalesPrice2" );
    } else {
      document.setValue( "DefSalesPrice2", effectivePrice2 );
    }
    if( document.doubleValue( "DefSalesPrice3" ) > 0 ) {
      effectivePrice3 = document.doubleValue( "DefSalesPrice3" );
    } else {
      document.setValue( "DefSalesPrice3", effectivePrice3 );
    }
    if( document.doubleValue( "DefSalesPrice4" ) > 0 ) {
      effectivePrice4 = document.doubleValue( "DefSalesPrice4" );
    } else {
      document.setValue( "DefSalesPrice4", effectivePrice4 );
    }
    if( document.doubleValue( "DefSalesPrice5" ) > 0 ) {
      effectivePrice5 = document.doubleValue( "DefSalesPrice5" );
    } else {
      document.setValue( "DefSalesPrice5", effectivePrice5 );
    }
    if( document.doubleValue( "DefSalesPrice6" ) > 0 ) {
      effectivePrice6 = document.doubleValue( "DefSalesPrice6" );
    } else {
      document.setValue( "DefSalesPrice6", effectivePrice6 );
    }

    double scaleAdd = document.doubleValue( "ScaleAdd" );
    double scaleAdd2 = document.doubleValue( "ScaleAdd2" );
    double scaleAdd3 = document.doubleValue( "ScaleAdd3" );
    double scaleAdd4 = document.doubleValue( "ScaleAdd4" );
    double scaleAdd5 = document.doubleValue( "ScaleAdd5" );
    double scaleAdd6 = document.doubleValue( "ScaleAdd6" );
    // These variables read the stored DefSalesPrice fields, which hold the entered sales price or,
    // when none was entered, the calculated price.
    double defSalesPrice = document.doubleValue( "DefSalesPrice" );
    double defSalesPrice2 = document.doubleValue( "DefSalesPrice2" );
    double defSalesPrice3 = document.doubleValue( "DefSalesPrice3" );
    double defSalesPrice4 = document.doubleValue( "DefSalesPrice4" );
    double defSalesPrice5 = document.doubleValue( "DefSalesPrice5" );
    double defSalesPrice6 = document.doubleValue( "DefSalesPrice6" );
    // ScaleAdd is a percentage added on top. Example: 200 with a ScaleAdd of 10 gives 220. A
    // negative ScaleAdd lowers the price.
    double salesPriceScale = defSalesPrice * (100 + scaleAdd) / 100;
    double salesPriceScale2 = defSalesPrice2 * (100 + scaleAdd2) / 100;
    double salesPriceScale3 = defSalesPrice3 * (100 + scaleAdd3) / 100;
    double salesPriceScale4 = defSalesPrice4 * (100 + scaleAdd4) / 100;
    double salesPriceScale5 = defSalesPrice5 * (100 + scaleAdd5) / 100;
    double salesPriceScale6 = defSalesPrice6 * (100 + scaleAdd6) / 100;
    document.setValue( "SalesPriceScale", salesPriceScale );
    document.setValue( "SalesPriceScale2", salesPriceScale2 );
    document.setValue( "SalesPriceScale3", salesPriceScale3 );
    document.setValue( "SalesPriceScale4", salesPriceScale4 );
    document.setValue( "SalesPriceScale5", salesPriceScale5 );
    document.setValue( "SalesPriceScale6", salesPriceScale6 );

    double marginScale = 0;
    double marginScale2 = 0;
    double marginScale3 = 0;
    double marginScale4 = 0;
    double marginScale5 = 0;
    double marginScale6 = 0;
    // The division is skipped when the scale price is 0 or less, and the margin then stays 0.
    // Example: a scale price of 220 against a purchase price of 150 gives (220 - 150) / 220 * 100
    // = 31.8.
    if( salesPriceScale > 0 ) {
      marginScale = (salesPriceScale - purchasePrice) / salesPriceScale * 100;
    }
    if( salesPriceScale2 > 0 ) {
      marginScale2 = (salesPriceScale2 - purchasePrice2) / salesPriceScale2 * 100;
    }
    if( salesPriceScale3 > 0 ) {
      marginScale3 = (salesPriceScale3 - purchasePrice3) / salesPriceScale3 * 100;
    }
    if( salesPriceScale4 > 0 ) {
      marginScale4 = (salesPriceScale4 - purchasePrice4) / salesPriceScale4 * 100;
    }
    if( salesPriceScale5 > 0 ) {
      marginScale5 = (salesPriceScale5 - purchasePrice5) / salesPriceScale5 * 100;
    }
    if( salesPriceScale6 > 0 ) {
      marginScale6 = (salesPriceScale6 - purchasePrice6) / salesPriceScale6 * 100;
    }
    document.setValue( "MarginScale", marginScale );
    document.setValue( "MarginScale2", marginScale2 );
    document.setValue( "MarginScale3", marginScale3 );
    document.setValue( "MarginScale4", marginScale4 );
    document.setValue( "MarginScale5", marginScale5 );
    document.setValue( "MarginScale6", marginScale6 );

    // The absolute margin is written without a guard, so it becomes negative when the purchase
    // price exceeds the scale price.
    double marginScaleAbs = salesPriceScale - purchasePrice;
    double marginScaleAbs2 = salesPriceScale2 - purchasePrice2;
    double marginScaleAbs3 = salesPriceScale3 - purchasePrice3;
    double marginScaleAbs4 = salesPriceScale4 - purchasePrice4;
    double marginScaleAbs5 = salesPriceScale5 - purchasePrice5;
    double marginScaleAbs6 = salesPriceScale6 - purchasePrice6;
    document.setValue( "MarginScaleAbs", marginScaleAbs );
    document.setValue( "MarginScaleAbs2", marginScaleAbs2 );
    document.setValue( "MarginScaleAbs3", marginScaleAbs3 );
    document.setValue( "MarginScaleAbs4", marginScaleAbs4 );
    document.setValue( "MarginScaleAbs5", marginScaleAbs5 );
    document.setValue( "MarginScaleAbs6", marginScaleAbs6 );

    // Marge bezogen auf Zielpreis
    double marginTargetPrice = 0;
    double marginTargetPrice2 = 0;
    double marginTargetPrice3 = 0;
    double marginTargetPrice4 = 0;
    double marginTargetPrice5 = 0;
    double marginTargetPrice6 = 0;
    double marginTargetPriceAbs = 0;
    double marginTargetPriceAbs2 = 0;
    double marginTargetPriceAbs3 = 0;
    double marginTargetPriceAbs4 = 0;
    double marginTargetPriceAbs5 = 0;
    double marginTargetPriceAbs6 = 0;
    // The target-price margins are calculated only for a positive TargetPrice. Otherwise both the
    // percentage and the absolute value are stored as 0. Example: target 180 with purchase 150
    // gives 16.67 percent and 30.
    if( document.doubleValue( "TargetPrice" ) > 0 ) {
      double targetPrice = document.doubleValue( "TargetPrice" );
      marginTargetPrice = (targetPrice - purchasePrice) / targetPrice * 100;
      marginTargetPriceAbs = targetPrice - purchasePrice;
    }
    if( document.doubleValue( "TargetPrice2" ) > 0 ) {
      double targetPrice2 = document.doubleValue( "TargetPrice2" );
      marginTargetPrice2 = (targetPrice2 - purchasePrice2) / targetPrice2 * 100;
      marginTargetPriceAbs2 = targetPrice2 - purchasePrice2;
    }
    if( document.doubleValue( "TargetPrice3" ) > 0 ) {
      double targetPrice3 = document.doubleValue( "TargetPrice3" );
      marginTargetPrice3 = (targetPrice3 - purchasePrice3) / targetPrice3 * 100;
      marginTargetPriceAbs3 = targetPrice3 - purchasePrice3;
    }
    if( document.doubleValue( "TargetPrice4" ) > 0 ) {
      double targetPrice4 = document.doubleValue( "TargetPrice4" );
      marginTargetPrice4 = (targetPrice4 - purchasePrice4) / targetPrice4 * 100;
      marginTargetPriceAbs4 = targetPrice4 - purchasePrice4;
    }
    if( document.doubleValue( "TargetPrice5" ) > 0 ) {
      double targetPrice5 = document.doubleValue( "TargetPrice5" );
      marginTargetPrice5 = (targetPrice5 - purchasePrice5) / targetPrice5 * 100;
      marginTargetPriceAbs5 = targetPrice5 - purchasePrice5;
    }
    if( document.doubleValue( "TargetPrice6" ) > 0 ) {
      double targetPrice6 = document.doubleValue( "TargetPrice6" );
      marginTargetPrice6 = (targetPrice6 - purchasePrice6) / targetPrice6 * 100;
      marginTargetPriceAbs6 = targetPrice6 - purchasePrice6;
    }
    document.setValue( "MarginTargetPrice", marginTargetPrice );
    document.setValue( "MarginTargetPrice2", marginTargetPrice2 );
    document.setValue( "MarginTargetPrice3", marginTargetPrice3 );
    document.setValue( "MarginTargetPrice4", marginTargetPrice4 );
    document.setValue( "MarginTargetPrice5", marginTargetPrice5 );
    document.setValue( "MarginTargetPrice6", marginTargetPrice6 );
    document.setValue( "MarginTargetPriceAbs", marginTargetPriceAbs );
    document.setValue( "MarginTargetPriceAbs2", marginTargetPriceAbs2 );
    document.setValue( "MarginTargetPriceAbs3", marginTargetPriceAbs3 );
    document.setValue( "MarginTargetPriceAbs4", marginTargetPriceAbs4 );
    document.setValue( "MarginTargetPriceAbs5", marginTargetPriceAbs5 );
    document.setValue( "MarginTargetPriceAbs6", marginTargetPriceAbs6 );

    // Marge bezogen auf VKP
    double marginSalesPricePrc = 0;
    double marginSalesPrice2Prc = 0;
    double marginSalesPrice3Prc = 0;
    double marginSalesPrice4Prc = 0;
    double marginSalesPrice5Prc = 0;
    double marginSalesPrice6Prc = 0;
    double marginSalesPrice = 0;
    double marginSalesPrice2 = 0;
    double marginSalesPrice3 = 0;
    double marginSalesPrice4 = 0;
    double marginSalesPrice5 = 0;
    double marginSalesPrice6 = 0;
    // The margin is a fraction of the effective price, which here may be the user's DefSalesPrice.
    // It is multiplied by 100 only when stored. Example: 200 against 150 gives 0.25, stored as 25.
    // Both values remain 0 when the effective price is 0 or less.
    if( effectivePrice > 0 ) {
      marginSalesPricePrc = (effectivePrice - purchasePrice) / effectivePrice;
      marginSalesPrice = effectivePrice - purchasePrice;
    }
    if( effectivePrice2 > 0 ) {
      marginSalesPrice2Prc = (effectivePrice2 - purchasePrice2) / effectivePrice2;
      marginSalesPrice2 = effectivePrice2 - purchasePrice2;
    }
    if( effectivePrice3 > 0 ) {
      marginSalesPrice3Prc = (effectivePrice3 - purchasePrice3) / effectivePrice3;
      marginSalesPrice3 = effectivePrice3 - purchasePrice3;
    }
    if( effectivePrice4 > 0 ) {
      marginSalesPrice4Prc = (effectivePrice4 - purchasePrice4) / effectivePrice4;
      marginSalesPrice4 = effectivePrice4 - purchasePrice4;
    }
    if( effectivePrice5 > 0 ) {
      marginSalesPrice5Prc = (effectivePrice5 - purchasePrice5) / effectivePrice5;
      marginSalesPrice5 = effectivePrice5 - purchasePrice5;
    }
    if( effectivePrice6 > 0 ) {
      marginSalesPrice6Prc = (effectivePrice6 - purchasePrice6) / effectivePrice6;
      marginSalesPrice6 = effectivePrice6 - purchasePrice6;
    }
    document.setValue( "MarginSalesPriceAbs", marginSalesPrice );
    document.setValue( "MarginSalesPriceAbs2", marginSalesPrice2 );
    document.setValue( "MarginSalesPriceAbs3", marginSalesPrice3 );
    document.setValue( "MarginSalesPriceAbs4", marginSalesPrice4 );
    document.setValue( "MarginSalesPriceAbs5", marginSalesPrice5 );
    document.setValue( "MarginSalesPriceAbs6", marginSalesPrice6 );
    document.setValue( "MarginSalesPrice", marginSalesPricePrc * 100 );
    document.setValue( "MarginSalesPrice2", marginSalesPrice2Prc * 100 );
    document.setValue( "MarginSalesPrice3", marginSalesPrice3Prc * 100 );
    document.setValue( "MarginSalesPrice4", marginSalesPrice4Prc * 100 );
    document.setValue( "MarginSalesPrice5", marginSalesPrice5Prc * 100 );
    document.setValue( "MarginSalesPrice6", marginSalesPrice6Prc * 100 );

    // Aufschlag bezogen auf VKP
    double markupSalesPricePrc = 0;
    double markupSalesPrice2Prc = 0;
    double markupSalesPrice3Prc = 0;
    double markupSalesPrice4Prc = 0;
    double markupSalesPrice5Prc = 0;
    double markupSalesPrice6Prc = 0;
    // The markup relates the effective price to the purchase price. Example: 200 / 150 - 1 =
    // 0.333, stored as 33.3. A purchase price of 0 or less skips the division and leaves 0.
    if( purchasePrice > 0 ) {
      markupSalesPricePrc = (effectivePrice / purchasePrice) - 1;
    }
    if( purchasePrice2 > 0 ) {
      markupSalesPrice2Prc = (effectivePrice2 / purchasePrice2) - 1;
    }
    if( purchasePrice3 > 0 ) {
      markupSalesPrice3Prc = (effectivePrice3 / purchasePrice3) - 1;
    }
    if( purchasePrice4 > 0 ) {
      markupSalesPrice4Prc = (effectivePrice4 / purchasePrice4) - 1;
    }
    if( purchasePrice5 > 0 ) {
      markupSalesPrice5Prc = (effectivePrice5 / purchasePrice5) - 1;
    }
    if( purchasePrice6 > 0 ) {
      markupSalesPrice6Prc = (effectivePrice6 / purchasePrice6) - 1;
    }
    document.setValue( "MarkupSalesPrice", markupSalesPricePrc * 100 );
    document.setValue( "MarkupSalesPrice2", markupSalesPrice2Prc * 100 );
    document.setValue( "MarkupSalesPrice3", markupSalesPrice3Prc * 100 );
    document.setValue( "MarkupSalesPrice4", markupSalesPrice4Prc * 100 );
    document.setValue( "MarkupSalesPrice5", markupSalesPrice5Prc * 100 );
    document.setValue( "MarkupSalesPrice6", markupSalesPrice6Prc * 100 );
  }

  /**
   * Recreates project rights when the project changes, except for a document in state 0.
   */
  public void onChange_Project( ActionEvent actionEvent, Document document ) throws Exception {

    // Projektrechte neu anlegen, wenn das Projekt wechselt (nicht bei Status 0)
    if( document.getState() != 0 ) {
      new DirectProjectDependant( document ).createRights( true );
    }
  }

  /**
   * Copies one field from this calculation into every OfferLine whose Calculation link points to
   * this document. Lines where either side has no value for the field are skipped. Each line is
   * saved on its own, so one failed save is only logged and the remaining lines are still
   * processed.
   */
  private void changeOfferLineField( String fieldName, Document document ) {
    Application application = document.getApplication();
    Query query = Query.create( false, "OfferLine" );
    // Matches offer lines by a link created from this document, so only lines linked to exactly
    // this calculation are affected.
    query.add( Query.exp( "Calculation", "=", Value.create( document.createDocumentLink() ) ) );
    CollectionDocument offerLineCollection = application.perform( query );
    for( Document offerLine : offerLineCollection ) {
      if( !offerLine.hasValue( fieldName ) || !document.hasValue( fieldName ) ) {
        continue;
      }
      offerLine.setValue( fieldName, document.getValue( fieldName ) );
      // Datastore actions are switched off around each save, so saving an offer line does not run
      // its listeners. They are switched back on after every line.
      application.getDatastore( "Default" ).activateActions( false );
      try {
        offerLine.save( true );
      } catch( DatastoreException e ) {
        application.log( e );
      } catch( ApplicationException e ) {
        application.log( e );
      }
      application.getDatastore( "Default" ).activateActions( true );
    }
  }

  /**
   * Passes a changed DefSalesPrice on to the linked offer lines. The five handlers below do the
   * same for columns 2 to 6.
   */
  public void onChange_DefSalesPrice( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice", document );
  }

  public void onChange_DefSalesPrice2( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice2", document );
  }

  public void onChange_DefSalesPrice3( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice3", document );
  }

  public void onChange_DefSalesPrice4( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice4", document );
  }

  public void onChange_DefSalesPrice5( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice5", document );
  }

  public void onChange_DefSalesPrice6( ActionEvent actionEvent, Document document )
      throws Exception {
    changeOfferLineField( "DefSalesPrice6", document );
  }

}
