// Stand-in for the host framework (com.infodesire), which can't be had: how grave a message is.
package com.infodesire.v20.ajax;

public enum Severity {
	Info, Error
}
