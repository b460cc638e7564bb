package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Acquisition time the employee tracked: its jobs' acquisition time summed.
 */
public class TimeAcquisitionTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME_ACQUISITION;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Adds each job's own TIME_ACQUISITION/TRACKED figure, so the employee value follows that
		// job figure. This class only picks which figure is summed.
		return sumJobs( ask, ProjectileFigureType.TIME_ACQUISITION, ProjectileFigureSource.TRACKED );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
