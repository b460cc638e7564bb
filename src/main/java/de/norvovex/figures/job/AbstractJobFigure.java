package de.norvovex.figures.job;

import com.infodesire.v20.figures.Figure;

/**
 * Base of the figures of a job.
 */
public abstract class AbstractJobFigure implements Figure {

}
