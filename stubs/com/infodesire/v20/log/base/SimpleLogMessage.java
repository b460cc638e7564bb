// Stand-in for the host framework (com.infodesire), which can't be had: the plain message of a log, of
// a level, in the user's language.
package com.infodesire.v20.log.base;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.log.LogMessage;

public class SimpleLogMessage extends LogMessage {

	public SimpleLogMessage( LogLevel level, LocalizeableObject message ) {
		super( level, message );
	}
}
