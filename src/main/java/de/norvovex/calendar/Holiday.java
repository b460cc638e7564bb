package de.norvovex.calendar;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;

import java.util.Date;
import java.util.Iterator;

/**
 * A holiday of a branch (Filiale), kept as a "Holyday" document: from DateBegin, through DateEnd
 * when it lasts several days.
 */
public class Holiday {

	private final Document document;

	public Holiday( Document document ) {
		this.document = document;
	}

	public DocumentLink createLink() {
		return document.createDocumentLink();
	}

	/** Every day of the holiday. */
	public Iterator<Date> getAllDates() {
		DateTime begin = document.dateTimeValue( "DateBegin" );
		DateTime end = document.dateTimeValue( "DateEnd" );
		// DateBegin must be set; a missing DateEnd, or one not after DateBegin, makes the holiday
		// a single day from begin to begin.
		return DateUtils.iterator( begin.getTime(), end != null && end.after( begin ) ? end.getTime() : begin.getTime() );
	}

	/** The (first) day of the holiday. */
	public DateTime getDate() {
		return document.dateTimeValue( "DateBegin" );
	}

	public String getDescription() {
		return document.stringValue( "Description" );
	}

	/** How the holiday counts (Mode): 0 shows no note in the time tracker. */
	public int getMode() {
		// Read as an int from the Mode field.
		return document.intValue( "Mode" );
	}
}
