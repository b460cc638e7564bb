// Stand-in for the host framework (com.infodesire), which can't be had: names a computed figure
// value: the figure and what it was asked for.
package com.infodesire.v20.figures;

public interface ResultId {
}
