// Stand-in for the host framework (com.infodesire), which can't be had: the columns a list shows.
package com.infodesire.v20.gui.cgi.list;

public interface ColumnConfig {
}
