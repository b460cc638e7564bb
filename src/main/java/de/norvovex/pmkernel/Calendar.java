package de.norvovex.pmkernel;

import com.infodesire.v20.document.Document;

/**
 * The working calendar of a branch, kept in a Calendar document.
 */
public class Calendar {

	private final Document document;

	public Calendar( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The days a year the special vacation may take: the number in the calendar's field named
	 * after the absence type; null when the calendar sets none (no limit).
	 */
	public Double getVacationLimit( WorkingTimeType absenceType ) {
		String field = absenceType.getName();
		return !document.has( field ) || document.getValue( field ).isNull() ? null : document.doubleValue( field );
	}

	/** The hours of a full working day. */
	public double getWorkingHoursDay() {
		return document.doubleValue( "WorkingHoursDay" );
	}
}
