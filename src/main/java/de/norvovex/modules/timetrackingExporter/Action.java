package de.norvovex.modules.timetrackingExporter;

/**
 * What an exported time bit record does in the receiving system: add the time or take it back.
 */
public enum Action {
	/**
	 * The names are written as they are into export lines, so renaming one changes the file's
	 * content.
	 */
	create, delete
}
