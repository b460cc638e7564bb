package de.norvovex.tracking.holiday.application;

/**
 * The holiday application as configurations name it ("pico:" and this class's name as the action
 * of a time tracker confirmation choice); the time tracker opens the absence application for it.
 */
public class HolidayApplicationView {
}
