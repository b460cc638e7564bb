package de.norvovex.projectPlanning;

/**
 * How the planning view edits the timings between its entries: by the numbers of the
 * predecessors or of the successors typed into a row, or by ticking a source and a target row.
 */
public enum TimingEditMode {

	/** A row lists the entries it follows. */
	PREDECESSORS,

	/** A row lists the entries that follow it. */
	SUCCESSORS,

	/** Rows are ticked as sources and targets; a timing links each source to each target. */
	CHECKBOXES
}
