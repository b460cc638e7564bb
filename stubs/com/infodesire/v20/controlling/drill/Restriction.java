// Stand-in for the host framework (com.infodesire), which can't be had: what a drill-down has been
// narrowed to so far.
package com.infodesire.v20.controlling.drill;

public interface Restriction {
}
