package de.norvovex.tracking.absence.application;

import com.infodesire.v20.document.Document;

import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttDialogModel;
import de.norvovex.pmkernel.Employee;

import java.util.Date;
import java.util.List;

/**
 * What the absence application's chart shows: the employee's absences from start to end with
 * today marked, in a picture of the given width and line height. The rows are drawn by the
 * picture (AbsenceImage), which gets them beside this model.
 */
public class AbsenceGanttDialogModel implements GanttDialogModel {

	private final Date today;
	private final Employee employee;
	/**
	 * Start and end must be set before the image is drawn, since AbsenceImage reads the time of
	 * both.
	 */
	private Date start;
	private Date end;
	/**
	 * Width and line height stay 0 until set, and AbsenceImage raises values below its minimum.
	 */
	private int width;
	private int lineHeight;

	/**
	 * Of the arguments, only today and the employee are kept.
	 */
	public AbsenceGanttDialogModel( Document document, GanttConfiguration configuration, List<GanttRow> rows, Date today,
			Employee employee ) {
		this.today = today;
		this.employee = employee;
	}

	@Override
	public Employee getEmployee() {
		return employee;
	}

	public Date getEnd() {
		return end;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public Date getStart() {
		return start;
	}

	public Date getToday() {
		return today;
	}

	public int getWidth() {
		return width;
	}

	public void setEnd( Date end ) {
		this.end = end;
	}

	public void setLineHeight( int lineHeight ) {
		this.lineHeight = lineHeight;
	}

	public void setStart( Date start ) {
		this.start = start;
	}

	public void setWidth( int width ) {
		this.width = width;
	}
}
