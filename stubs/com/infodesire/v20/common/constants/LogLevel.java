// Stand-in for the host framework (com.infodesire), which can't be had: the level of a log message.
package com.infodesire.v20.common.constants;

public enum LogLevel {
	INFO,
	WARNING,
	ERROR
}
