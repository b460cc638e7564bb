package de.norvovex.pmkernel.exceptions;

/**
 * A stored link whose target document can't be read.
 */
public class BrokenLinkException extends Exception {

	/**
	 * The cause holds the failure from reading the linked document; being checked, it must be
	 * handled by callers.
	 */
	public BrokenLinkException( String message, Throwable cause ) {
		super( message, cause );
	}
}
