package de.norvovex.gantt;

import com.infodesire.v20.locale.LocalizedString;

import java.awt.Color;

/**
 * The gantt chart's marks of the days a job's employee does not fully work: the holidays of the
 * employee's branch and the employee's absences, each with the colour and caption the planning
 * views show them with.
 */
public class Gantt {

	/** What marks a day of a job's row. */
	public enum ColorType {
		/** A holiday of the branch. */
		Holiday,
		/** Half a holiday. */
		HalfHoliday,
		/** The employee is absent the whole day. */
		Absence,
		/** The employee is absent half the day. */
		PartialAbsence
	}

	/**
	 * Fallback colour: used when no absence is found for the day and when an absence's kind has no
	 * configured background colour.
	 */
	public static final Color ABSENCE_COLOR = new Color( 0xA0A0A0 );

	/**
	 * Fallback caption: used when no absence is found for the day.
	 */
	public static final LocalizedString ABSENCE_CAPTION = new LocalizedString( "Gantt", "Absence" );

	public static final Color HALF_HOLIDAY_COLOR = new Color( 0xFFD0D0 );

	public static final LocalizedString HALF_HOLIDAY_CAPTION = new LocalizedString( "Gantt", "Half holiday" );

	public static final Color HOLIDAY_COLOR = new Color( 0xFF9090 );

	public static final LocalizedString HOLIDAY_CAPTION = new LocalizedString( "Gantt", "Holiday" );

	public static final Color PARTIAL_ABSENCE_COLOR = new Color( 0xD8D8D8 );

	public static final LocalizedString PARTIAL_ABSENCE_CAPTION = new LocalizedString( "Gantt", "Partial absence" );
}
