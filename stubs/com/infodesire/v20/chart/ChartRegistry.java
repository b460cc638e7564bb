// Stand-in for the host framework (com.infodesire), which can't be had: the charts a configuration
// document type offers, registered by chart classes under the name of their action.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChartRegistry {

	private static final Map<String, Class<?>> CHARTS = new ConcurrentHashMap<>();

	private ChartRegistry() {
	}

	/** A new chart of the class registered for the type and action, made for the application. */
	public static Chart createChart( Application application, String documentType, String chartType )
		throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
		Class<?> type = CHARTS.get( documentType + "/" + chartType );
		if( type == null ) {
			throw new NoSuchMethodException( "No chart " + chartType + " for " + documentType );
		}
		try {
			return (Chart) type.getConstructor( Application.class ).newInstance( application );
		} catch( NoSuchMethodException ex ) {
			return (Chart) type.getConstructor().newInstance();
		}
	}

	public static void registerChart( String documentType, String chartType, Class<?> chartClass ) {
		CHARTS.put( documentType + "/" + chartType, chartClass );
	}
}
