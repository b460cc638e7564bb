package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * The automatic distribution of a period cost over its positions: "Distribute" gives every
 * position an equal percentage, the percentages summing to 100, and its share of the amount.
 */
public class SplitPeriodCostView extends DistributeView {

	public SplitPeriodCostView( Application application, Document periodCost ) {
		super( application, periodCost, "PeriodCosts", "Automatic distribution" );
	}

	@Override
	void distribute() throws Exception {
		Document periodCost = getDocument();
		ValueList positions = periodCost.collectionValue( "PeriodCostPositions" );
		double amount = periodCost.doubleValue( "Amount" );
		double given = 0.0;
		// With no positions nothing is written. With three, the percentages are 33.33, 33.33 and
		// 33.34.
		for( int i = 0; i < positions.size(); i++ ) {
			Document position = getApplication().getDocument( positions.get( i ).documentLinkValue() );
			// The last position takes what is left, so the percentages sum to exactly 100.
			double percent = i < positions.size() - 1 ? Math.round( 10000.0 / positions.size() ) / 100.0 : 100.0 - given;
			given += percent;
			position.setValue( "PercentPart", new Value( percent ) );
			// On an amount of 100 the parts are 33.33, 33.33 and 33.34.
			position.setValue( "AmountPart", new Value( amount * percent / 100.0 ) );
			// Each position is saved on its own.
			position.save( true );
		}
	}
}
