package de.norvovex.pmkernel;

/**
 * Names of document templates the kernel queries.
 */
public class DocumentType {

	/** A booked piece of time on a job (Job, Date, Time). */
	public static final String	TIME_BIT	= "TimeBit";

}
