package de.norvovex.gantt.impl;

import de.norvovex.gantt.GanttConfiguration;

/**
 * The plain way of drawing a gantt chart.
 */
public class SimpleGanttConfiguration implements GanttConfiguration {
}
