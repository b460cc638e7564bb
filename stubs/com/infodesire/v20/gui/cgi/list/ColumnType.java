// Stand-in for the host framework (com.infodesire), which can't be had: what a list column shows.
package com.infodesire.v20.gui.cgi.list;

public enum ColumnType {
	VALUE
}
