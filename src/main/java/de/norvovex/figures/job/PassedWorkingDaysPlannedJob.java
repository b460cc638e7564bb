package de.norvovex.figures.job;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The job's planned working days within the days that have passed.
 */
public class PassedWorkingDaysPlannedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.PASSED_WORKING_DAYS;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		DateTime today = new DateTime().today();
		// The end is clipped to today. An open end, a future end, or today itself stops at today,
		// while an earlier end stays as it is.
		return new Value( plannedWorkingDays( job, ask.from, ask.to != null && ask.to.before( today ) ? ask.to
			: today ) );
	}

}
