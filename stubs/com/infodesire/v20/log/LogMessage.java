// Stand-in for the host framework (com.infodesire), which can't be had: one message of a log with its level.
package com.infodesire.v20.log;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;

public class LogMessage {

	private final LogLevel level;
	private final LocalizeableObject message;

	public LogMessage( LogLevel level, LocalizeableObject message ) {
		this.level = level;
		this.message = message;
	}

	public LogLevel getLevel() {
		return level;
	}

	public LocalizeableObject getMessage() {
		return message;
	}
}
