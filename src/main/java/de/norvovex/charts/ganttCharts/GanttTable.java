package de.norvovex.charts.ganttCharts;

public class GanttTable {
}
