package de.norvovex.pmkernel;

/**
 * Names of document templates the kernel queries.
 */
public class DocumentType {

	/** A block of confirmation lines; also the line's field linking it. */
	public static final String	CONFIRMATION_BLOCK	= "ConfirmationBlock";

	/** A grouping position over confirmation lines; also the line's field linking it. */
	public static final String	CONFIRMATION_GROUPING_POSITION	= "ConfirmationGroupingPosition";

	/** A grouping position over invoice lines; also the line's field linking it. */
	public static final String	INVOICE_GROUPING_POSITION	= "InvoiceGroupingPosition";

	/** A block of offer lines; also the line's field linking it. */
	public static final String	OFFER_BLOCK	= "OfferBlock";

	/** A grouping position over offer lines; also the line's field linking it. */
	public static final String	OFFER_GROUPING_POSITION	= "OfferGroupingPosition";

	/** A job's estimation on a day: its State (percent done) and TimeToCompletion (Job, Date). */
	public static final String	ESTIMATION	= "Estimation";

	/** A booked piece of time on a job (Job, Date, Time). */
	public static final String	TIME_BIT	= "TimeBit";

	/** The time trackings (Job, Date, Time): the time bits. */
	public static final String	TIME_TRACKING	= TIME_BIT;

	/** The booked (done) time trackings: the time bits. */
	public static final String	TIME_TRACKING_DONE	= TIME_BIT;

}
