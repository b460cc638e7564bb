package de.norvovex.charts;

public class CalendarOverviewChart_CombinedAbsences {
}
