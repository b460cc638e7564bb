package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Project;

/**
 * What a project holds beside its stored values: the span the planning gave it.
 */
public abstract class ProjectData implements Project {

	/**
	 * Held only in this object beside the stored values. The setters neither check the span nor
	 * write it to a document.
	 */
	private PersonDayTime endTimepoint;
	private PersonDayTime startTimepoint;

	/** Where the project ends as planned; null before a calculation. */
	public PersonDayTime getEndTimepoint() {
		return endTimepoint;
	}

	/** Where the project starts as planned; null before a calculation. */
	public PersonDayTime getStartTimepoint() {
		return startTimepoint;
	}

	@Override
	public void setEndTimepoint( PersonDayTime endTimepoint ) {
		this.endTimepoint = endTimepoint;
	}

	@Override
	public void setStartTimepoint( PersonDayTime startTimepoint ) {
		this.startTimepoint = startTimepoint;
	}
}
