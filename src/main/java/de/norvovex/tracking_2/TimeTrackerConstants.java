package de.norvovex.tracking_2;

/**
 * Marks the classes of the time tracker (its day, its views and model).
 */
public interface TimeTrackerConstants {
}
