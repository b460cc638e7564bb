package de.norvovex.project.pricing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * The pricing of a job: one line for each of its salary periods and of its full cost periods,
 * with the period, the hourly price and the cost, and the estimated salary and full cost.
 */
public class JobPricingChart extends AbstractChart {

	private final Application application;
	private final JobPricing pricing;

	public JobPricingChart( Application application, JobPricing pricing ) {
		this.application = application;
		this.pricing = pricing;
	}

	/** The lines as a view of a "JobPricingChart" document ("Lines"); an error when the pricing can't be read. */
	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		// A new chart document is built on every run.
		Document chart = new Document( application, "JobPricingChart" );
		try {
			// Salary lines come first, then full cost lines, each in period order.
			for ( int i = 0; i < pricing.getSalaryPeriodsSize(); i++ ) {
				chart.collectionValue( "Lines" ).add( new Value( line( application.getCaption( "Salary" ), pricing.getSalaryPeriod( i ) ) ) );
			}
			for ( int i = 0; i < pricing.getFullCostPeriodsSize(); i++ ) {
				chart.collectionValue( "Lines" ).add( new Value( line( application.getCaption( "FullCost" ), pricing.getFullCostPeriod( i ) ) ) );
			}
			chart.setValue( "EstimatedSalary", new Value( pricing.getEstimatedSalary() ) );
			chart.setValue( "EstimatedFullCost", new Value( pricing.getEstimatedFullCost() ) );
		} catch ( DatastoreException ex ) {
			application.log( ex );
			return new ChartResult( ex.getMessage() );
		}
		View view = new View( application );
		view.setDocument( chart );
		view.setCaption( application.getCaption( "Chart", "Pricing" ) );
		return new ChartResult( view );
	}

	private static String line( String kind, PricingPeriod period ) {
		// The cost is rounded to 2 decimal places; the hourly price is shown as its own string
		// value.
		return kind + " " + period.getBeginDate() + " - " + period.getEndDate() + ": " + period.getHourlyPrice().stringValue() + " / h = "
			+ Value.round( period.getCost(), 2 );
	}
}
