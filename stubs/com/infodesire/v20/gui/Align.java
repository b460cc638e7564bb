// Stand-in for the host framework (com.infodesire), which can't be had: the alignment of a column's
// values.
package com.infodesire.v20.gui;

public enum Align {
	Right
}
