package de.norvovex.gantt;

/**
 * A row of a gantt chart: one line of bars over the chart's days.
 */
public interface GanttRow {
}
