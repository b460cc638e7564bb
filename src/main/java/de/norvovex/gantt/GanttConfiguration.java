package de.norvovex.gantt;

/**
 * How a gantt chart is drawn.
 */
public interface GanttConfiguration {
}
