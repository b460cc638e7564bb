// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the password
// rules.
package com.infodesire.v20.access.password.util;

import com.infodesire.v20.access.password.PasswordManagerConfig;
import com.infodesire.v20.access.password.PasswordQuality;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;

import java.util.List;

public final class PasswordUtils {

	private PasswordUtils() {
	}

	/** A log of an error for each rule the password broke. */
	public static Log createLog( List<PasswordQuality> problems, PasswordManagerConfig config, Application application ) {
		MemoryLog log = new MemoryLog( application );
		for( PasswordQuality problem : problems ) {
			log.error( new LocalizedString( "Password", problem.name() ) );
		}
		return log;
	}
}
