package de.norvovex.pmkernel;

/**
 * Whether a time bit has been checked; a time bit stores it by name in its CheckState field.
 */
public enum TimeBitCheckState {

	/** Not checked yet: the state of every newly tracked time bit. */
	UNCHECKED
}
