// Stand-in for the host framework (com.infodesire), which can't be had: base of the charts.
package com.infodesire.v20.chart;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

public abstract class AbstractChart implements Chart {

	/** The chart's name: its class's simple name. */
	public String getName() {
		return getClass().getSimpleName();
	}

	/** A new planned execution (TimedAction) of the chart configuration, not stored yet. */
	public static Document createTimedAction( Document configuration ) throws DatastoreException {
		Document action = configuration.getApplication().createDocument( "TimedAction" );
		action.setValue( "DocumentType", new Value( configuration.getType() ) );
		action.setValue( "Configuration", new Value( configuration.createDocumentLink() ) );
		return action;
	}
}
