// Stand-in for the host framework (com.infodesire), which can't be had: the display format of a
// value in a list column.
package com.infodesire.v20.document;

public class ValueFormat {
}
