// Stand-in for the host framework (com.infodesire), which can't be had: a log of messages.
package com.infodesire.v20.log;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;

public interface Log {

	LogLevel INFO = LogLevel.INFO;

	LogLevel WARNING = LogLevel.WARNING;

	void error( LocalizeableObject message );
}
