// Stand-in for the host framework (com.infodesire), which can't be had: a log that writes to log4j.
package com.infodesire.v20.log.base;

import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.log.Log;

import org.apache.log4j.Logger;

public class Log4JLog implements Log, ApplicationComponent {

	private static final Logger LOGGER = Logger.getLogger( Log4JLog.class );

	@Override
	public void error( LocalizeableObject message ) {
		LOGGER.error( message );
	}
}
