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

	/** The hours of a full working day. */
	public double getWorkingHoursDay() {
		return document.doubleValue( "WorkingHoursDay" );
	}
}
