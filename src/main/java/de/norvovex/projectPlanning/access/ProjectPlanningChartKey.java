package de.norvovex.projectPlanning.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import java.util.Objects;

/**
 * The right to an evaluation chart of the project planning view (PSP, CriticalPath, ...); keys of
 * the same kind and name are the same right.
 */
public class ProjectPlanningChartKey implements AccessControlKey {

	private final String name;

	public ProjectPlanningChartKey( String name ) {
		this.name = name;
	}

	@Override
	public boolean equals( Object other ) {
		// Compares the exact classes, so a ProjectPlanningProjectChartKey never equals a
		// ProjectPlanningChartKey of the same name. Two null names count as equal.
		return other != null && other.getClass() == getClass() && Objects.equals( name, ( (ProjectPlanningChartKey) other ).name );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( name );
	}

	@Override
	public String toString() {
		// E.g. "ProjectPlanningChartKey:PSP"; a subclass shows its own class name.
		return getClass().getSimpleName() + ":" + name;
	}
}
