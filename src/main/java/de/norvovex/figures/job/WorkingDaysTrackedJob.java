package de.norvovex.figures.job;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The days time was tracked on the job.
 */
public class WorkingDaysTrackedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.WORKING_DAYS;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		Set<Date> days = new HashSet<Date>();
		// Only entries with a positive Time count, so a day holding only zero-hour entries is not
		// a working day.
		for( Document bit : timeBits( job, ask.from, ask.to, Query.exp( "Time", ">", new Value( 0.0 ) ) ) ) {
			// Cut to the date, so that all entries of one day fall into one set member. Three
			// entries on one Monday add 1.
			days.add( bit.dateTimeValue( "Date" ).dateOnly().getTime() );
		}
		return new Value( days.size() );
	}

}
