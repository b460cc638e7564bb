// Stand-in for the host framework (com.infodesire), which can't be had: runs the chart chosen in a
// configuration document's ChartAction once, away from the user's view; failures are logged.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;

public class ChartBackgroundAction implements Runnable {

	private final Document configuration;

	public ChartBackgroundAction( Document configuration ) {
		this.configuration = configuration;
	}

	@Override
	public void run() {
		Application application = configuration.getApplication();
		try {
			ChartRegistry.createChart( application, configuration.getType(), configuration.stringValue( "ChartAction" ) )
				.execute( new DocumentBasedChartParameters( configuration ), false );
		} catch( Exception ex ) {
			application.log( ex );
		}
	}
}
