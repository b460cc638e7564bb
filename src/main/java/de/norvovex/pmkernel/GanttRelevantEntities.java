package de.norvovex.pmkernel;

/**
 * Tells which entities a gantt chart shows.
 */
public interface GanttRelevantEntities {

	/**
	 * Called once per entity; false leaves the entity out of the chart.
	 */
	boolean isRelevant( Entity entity );
}
