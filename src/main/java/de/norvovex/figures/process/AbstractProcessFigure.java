package de.norvovex.figures.process;

import com.infodesire.v20.figures.FigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.project.Job;

/**
 * Base of the figures of a process, which add up figures of the jobs that link to it.
 */
public abstract class AbstractProcessFigure extends AbstractFigure {

	/** The sum of the job figures over the jobs of the process. */
	protected static double jobSum( Ask ask, FigureId... ids ) {
		// All ids are summed into a single number, so each job contributes every listed figure.
		return sumFigures( ask, Job.fetchJobsForProcess( ask.document ), ids );
	}

}
