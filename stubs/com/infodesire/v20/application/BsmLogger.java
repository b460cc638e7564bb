// Stand-in for the host framework (com.infodesire), which can't be had: the host's logger.
package com.infodesire.v20.application;

import org.apache.log4j.Logger;

public final class BsmLogger {

	public static final Logger logger = Logger.getLogger( "bsm" );

	private BsmLogger() {
	}

	public static void log( Throwable throwable ) {
		logger.error( throwable.getMessage(), throwable );
	}
}
