package de.norvovex.charts.projectCharts;

public class CriticalPathPlanning {
}
