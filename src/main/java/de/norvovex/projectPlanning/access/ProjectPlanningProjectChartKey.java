package de.norvovex.projectPlanning.access;

/**
 * The right to a chart of the planned project itself (ProjectOverview, ProjectDelta, MTA, ...),
 * offered in the project planning view; apart from the chart keys of the planning.
 */
public class ProjectPlanningProjectChartKey extends ProjectPlanningChartKey {

	/**
	 * A name equal to a planning chart key's is still another right, since equals compares the
	 * classes.
	 */
	public ProjectPlanningProjectChartKey( String name ) {
		super( name );
	}
}
