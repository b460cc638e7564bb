// Stand-in for the host framework (com.infodesire), which can't be had: reports an exception to the
// user; the stand-in writes it into the application's log.
package com.infodesire.v20.util.exception;

import com.infodesire.v20.application.Application;

public final class ExceptionFormatter {

	private ExceptionFormatter() {
	}

	public static void handle( Application application, Throwable throwable ) {
		application.log( throwable );
	}
}
