package de.norvovex.pmkernel;

/**
 * Names of document templates the kernel queries.
 */
public class DocumentType {

	/** A job's estimation on a day: its State (percent done) and TimeToCompletion (Job, Date). */
	public static final String	ESTIMATION	= "Estimation";

	/** A booked piece of time on a job (Job, Date, Time). */
	public static final String	TIME_BIT	= "TimeBit";

	/** The time trackings (Job, Date, Time): the time bits. */
	public static final String	TIME_TRACKING	= TIME_BIT;

	/** The booked (done) time trackings: the time bits. */
	public static final String	TIME_TRACKING_DONE	= TIME_BIT;

}
