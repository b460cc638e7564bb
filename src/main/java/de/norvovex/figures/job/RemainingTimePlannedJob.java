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

import java.util.Calendar;

/**
 * The job's time planned after the day asked for.
 */
public class RemainingTimePlannedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Counting starts the day after ask.day(), so time planned on the asked day itself counts
		// as passed.
		DateTime next = new DateTime( ask.day() );
		next.add( Calendar.DATE, 1 );
		// dateOnly drops the time of day, so the whole next day is included. The open end takes
		// everything planned from then on.
		return new Value( plannedTime( ask.projectile(), job, next.dateOnly(), null ) );
	}

}
