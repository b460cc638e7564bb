package de.norvovex.projectPlanning.gui5;

/**
 * When the project planning shows the column of the detail planned time ("planned"): always, never,
 * only in the periodic display or only in the Gantt display.
 */
public enum DetailPlanMode {

	/**
	 * Stored settings match these names ignoring case, so renaming one breaks them.
	 */
	Always, Never, Periodic, Gantt;

}
