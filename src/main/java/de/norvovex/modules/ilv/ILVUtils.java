package de.norvovex.modules.ilv;

/**
 * Internal service charging (ILV): internal billing between units, reckoned in man-days.
 */
public class ILVUtils {

	/** Hours of one man-day. */
	public static final double HOURS_PER_DAY = 8;

}
