// Stand-in for the host framework (com.infodesire), which can't be had: a list of log messages to show.
package com.infodesire.v20.util;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.log.LogMessage;

import java.util.ArrayList;
import java.util.List;

public class Log {

	private final List<LogMessage> messages = new ArrayList<>();

	public static final LogLevel WARNING = LogLevel.WARNING;

	public LogMessage get( int index ) {
		return messages.get( index );
	}

	public void log( LogLevel level, LocalizeableObject message ) {
		messages.add( new LogMessage( level, message ) );
	}

	public int size() {
		return messages.size();
	}
}
