package de.norvovex.pmkernel;

/**
 * The entities a Gantt chart shows; the depth of an entity counts only predecessors among them.
 */
public interface GanttRelevantEntities {

	boolean contains( Entity entity );
}
