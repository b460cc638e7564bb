// Stand-in for the host framework (com.infodesire), which can't be had: the host's system settings,
// read from system properties.
package com.infodesire.v20.application;

public class SystemConfig {

	public static SystemConfig getInstance() {
		return Server.getServer().getApplication().getComponentOfType( SystemConfig.class );
	}

	/** Whether timed actions send e-mail (setting bsm.timedAction.email, default true). */
	public boolean getTimedActionAsEmail() {
		return !"false".equals( System.getProperty( "bsm.timedAction.email" ) );
	}

	/** Whether timed actions send internal mail (setting bsm.timedAction.internalMail, default true). */
	public boolean getTimedActionAsInternalMail() {
		return !"false".equals( System.getProperty( "bsm.timedAction.internalMail" ) );
	}

	/** Largest request body in bytes (setting bsm.maxRequestSize, default 10 MB). */
	public long getMaxRequestSize() {
		return Long.getLong( "bsm.maxRequestSize", 10L * 1024 * 1024 );
	}
}
