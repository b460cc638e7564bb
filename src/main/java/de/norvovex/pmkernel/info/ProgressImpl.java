package de.norvovex.pmkernel.info;

import de.norvovex.pmkernel.Progress;

/**
 * A progress held in memory.
 */
public class ProgressImpl implements Progress {

	private Double state;

	private Double timeToCompletion;

	public ProgressImpl( Double state, Double timeToCompletion ) {
		this.state = state;
		this.timeToCompletion = timeToCompletion;
	}

	/** Missing values of the other leave this one as it is. */
	@Override
	public void accumulate( Progress progress, double weight ) {
		if( progress.getState() != null ) {
			// The state is added weighted, but the time to completion below is added unweighted.
			// For example, a state of 0.5 plus 0.8 at weight 0.25 gives 0.7.
			state = ( state == null ? 0 : state ) + weight * progress.getState();
		}
		if( progress.getTimeToCompletion() != null ) {
			timeToCompletion = ( timeToCompletion == null ? 0 : timeToCompletion ) + progress.getTimeToCompletion();
		}
	}

	@Override
	public Double getState() {
		return state;
	}

	@Override
	public Double getTimeToCompletion() {
		return timeToCompletion;
	}
}
