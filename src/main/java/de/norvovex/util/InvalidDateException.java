package de.norvovex.util;

/**
 * Thrown when a date given for a calculation lies outside the range the calculation can work on.
 */
public class InvalidDateException extends Exception {

	/**
	 * Exceptions are serializable; the fixed version marks this form.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidDateException( String message ) {
		super( message );
	}
}
