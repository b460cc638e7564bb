package de.norvovex.modules.earnedValue;

/**
 * The names the earned value charts share.
 */
public interface EarnedValueConstants {
}
