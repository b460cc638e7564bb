// Stand-in for the host framework (com.infodesire), which can't be had: the host's log.
package com.infodesire.v20.application;

import org.apache.log4j.Logger;

public class BsmLogger {

	public static final Logger logger = Logger.getLogger( "bsm" );

	public static void log( Throwable throwable ) {
		logger.error( throwable.getMessage(), throwable );
	}
}
