package de.norvovex.tracking_2.util;

public class TimeBitUtils {
}
