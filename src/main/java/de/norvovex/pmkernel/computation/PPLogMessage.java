package de.norvovex.pmkernel.computation;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message of the planning log in development mode: the start of a day, or a step of an
 * employee's day with its figures (A, B and C or a remark).
 */
public class PPLogMessage extends com.infodesire.v20.log.LogMessage {

	/** The start of the day. */
	public PPLogMessage( Date date ) {
		// A new SimpleDateFormat on each call, since instances are not thread-safe. The weekday
		// name follows the default locale.
		super( LogLevel.INFO, new LocalizedString( "ProjectPlanning", "$0 ---------------------------------",
				new SimpleDateFormat( "dd.MM.yyyy (EE)" ).format( date ) ) );
	}

	/** A step with three figures A, B, C. */
	public PPLogMessage( LocalizedString message, Date date, Employee employee, Job job, double a, double b, double c ) {
		super( LogLevel.INFO, figures( message, date, employee, job, a, b ).append( ", C=", c ) );
	}

	/** A step with two figures A, B and a remark. */
	public PPLogMessage( LocalizedString message, Date date, Employee employee, Job job, double a, double b, String remark ) {
		super( LogLevel.INFO, figures( message, date, employee, job, a, b ).append( " ", remark ) );
	}

	/**
	 * Builds "<date> <employee> <job>: <message>: A=a, B=b". A null job leaves its place empty,
	 * and the constructors append C or a remark.
	 */
	private static LocalizedString figures( LocalizedString message, Date date, Employee employee, Job job, double a, double b ) {
		LocalizedString result = new LocalizedString( "ProjectPlanning", "$0 $1 $2: ",
				new SimpleDateFormat( "dd.MM.yyyy" ).format( date ), employee, job == null ? "" : job );
		return result.append( message ).append( ": A=", a ).append( ", B=", b );
	}
}
