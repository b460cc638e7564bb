package de.norvovex.tracking.holiday.application;

public class HolidayApplicationView {
}
