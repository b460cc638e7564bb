package de.norvovex.gantt.impl;

import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.Entity;

import java.util.Comparator;

/**
 * The plain way of drawing a gantt chart: its rows in the order of a comparator (none: as listed).
 */
public class SimpleGanttConfiguration implements GanttConfiguration {

	/**
	 * Null by default: the rows keep the order they are listed in.
	 */
	private Comparator<Entity> comparator;

	/** The order of the chart's rows; null when they stay as listed. */
	public Comparator<Entity> getComparator() {
		return comparator;
	}

	public void setComparator( Comparator<Entity> comparator ) {
		this.comparator = comparator;
	}
}
