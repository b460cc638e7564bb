package de.norvovex.pmkernel;

/**
 * Names of document templates the kernel queries.
 */
public class DocumentType {

	/** A booked piece of time on a job (Job, Date, Time). */
	public static final String	TIME_BIT	= "TimeBit";

	/** The booked (done) time trackings: the time bits. */
	public static final String	TIME_TRACKING_DONE	= TIME_BIT;

}
