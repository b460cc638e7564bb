package de.norvovex.pmkernel;

/**
 * A budget of a project.
 */
public interface Budget extends Entity {

	/** Sets the budget's period to its project's planned begin and end. */
	void applyProjectDates();
}
