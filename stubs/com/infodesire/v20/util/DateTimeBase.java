// Stand-in for the host framework (com.infodesire), which can't be had: the base of the host's points
// in time (DateTime), ordered among each other.
package com.infodesire.v20.util;

import java.io.Serializable;

public abstract class DateTimeBase implements Serializable, Comparable<DateTimeBase> {
}
