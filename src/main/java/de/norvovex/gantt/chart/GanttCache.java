package de.norvovex.gantt.chart;

public class GanttCache {
}
