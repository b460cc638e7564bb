package de.norvovex.pmkernel.info;

import de.norvovex.pmkernel.Progress;

/**
 * A progress kept in memory.
 */
public class ProgressImpl implements Progress {

	private Double state;

	private Double timeToCompletion;

	public ProgressImpl( Double state, Double timeToCompletion ) {
		this.state = state;
		this.timeToCompletion = timeToCompletion;
	}

	/** An unknown part leaves that part of this progress as it is. */
	@Override
	public void accumulate( Progress other, double weight ) {
		if( other.getState() != null ) {
			state = ( state == null ? 0 : state ) + weight * other.getState();
		}
		if( other.getTimeToCompletion() != null ) {
			timeToCompletion = ( timeToCompletion == null ? 0 : timeToCompletion ) + other.getTimeToCompletion();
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
