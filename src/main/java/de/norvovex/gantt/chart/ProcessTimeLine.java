package de.norvovex.gantt.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Holiday;
import de.norvovex.gantt.Gantt;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.projectile.Projectile;

import java.awt.Color;

/**
 * The time line of a process's jobs in a gantt chart: which days of a job's row are marked, as
 * holidays of its employee's branch (Mode 1 a half one) or as absences of the employee (a half
 * day one partial), and the colour and caption of an absence, the colour configured for its kind
 * (the visual format of the WorkingTime's Presence) where there is one.
 */
public class ProcessTimeLine {

	/** The caption of the kind of the absence of the job's employee on the day; the plain absence caption without one. */
	public static LocalizedString getAbsenceType( Job job, DateTime date, Projectile projectile, GanttCache cache ) {
		WorkingTime absence = findAbsence( job, date, cache );
		// The caption key is the absence's Presence under "Value.Presence"; without an absence or
		// without an employee, the plain absence caption.
		return absence == null ? Gantt.ABSENCE_CAPTION : new LocalizedString( "Value.Presence", absence.getPresence() );
	}

	/**
	 * How the day of the job's row is marked: a holiday of its employee's branch comes first, then
	 * an absence of the employee; null for a day without either or a job without an employee.
	 */
	public static Gantt.ColorType getJobColor( Projectile projectile, Job job, DateTime date, GanttCache cache ) {
		Employee employee = job.getEmployee();
		if( employee == null ) {
			return null;
		}
		// Holidays are checked first, so an absence on a holiday never shows; the holiday is the
		// one of the employee's branch.
		Holiday holiday = cache.getHoliday( projectile, employee.getFiliale(), date.getTime() );
		if( holiday != null ) {
			// Any mode but 1 marks the day as a whole holiday.
			return holiday.getMode() == 1 ? Gantt.ColorType.HalfHoliday : Gantt.ColorType.Holiday;
		}
		WorkingTime absence = cache.getAbsence( employee, date.getTime() );
		if( absence != null ) {
			// Only HALF_DAY counts as partial; every other mode is a full absence.
			return absence.getMode() == WorkingTimeMode.HALF_DAY ? Gantt.ColorType.PartialAbsence : Gantt.ColorType.Absence;
		}
		return null;
	}

	/** The colour of the absence of the job's employee on the day; the plain absence colour without one. */
	public static Color getValueBasedAbsenceColor( Job job, DateTime date, Projectile projectile, GanttCache cache ) {
		WorkingTime absence = findAbsence( job, date, cache );
		return absence == null ? Gantt.ABSENCE_COLOR : getValueBasedAbsenceColor( absence, projectile );
	}

	/** The colour configured for the kind of the absence; the plain absence colour where none is. */
	public static Color getValueBasedAbsenceColor( WorkingTime absence, Projectile projectile ) {
		Application application = projectile.getApplication();
		ValueFormatContainer container = application.getComponentOfType( ValueFormatContainer.class );
		// The visual format of the WorkingTime template's Presence field is looked up anew on
		// every call.
		ValueBasedFormats formats = container.getVisualFormat( application, application.getTemplate( "WorkingTime" ), "Presence" );
		ValueBasedFormat format = formats == null ? null
			: formats.evaluate( new Value( absence.getPresence() ), application.getApplicationValues() );
		// A format without a background colour falls back like a missing one.
		return format != null && format.getBackgroundColor() != null ? format.getBackgroundColor() : Gantt.ABSENCE_COLOR;
	}

	private static WorkingTime findAbsence( Job job, DateTime date, GanttCache cache ) {
		Employee employee = job.getEmployee();
		return employee == null ? null : cache.getAbsence( employee, date.getTime() );
	}
}
