package de.norvovex.figures.process;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.project.Job;

/**
 * Base of the figures of a process, which add up figures of the jobs that link to it.
 */
public abstract class AbstractProcessFigure extends AbstractFigure {

	/** The sum of the job figures over the jobs of the process. */
	protected static double jobSum( Ask ask, FigureId... ids ) {
		double sum = 0;
		for( Document job : Job.fetchJobsForProcess( ask.document ) ) {
			for( FigureId id : ids ) {
				sum += ask.number( id, job );
			}
		}
		return sum;
	}

}
