package de.norvovex.projectPlanning;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * A view showing timings, told when one of them was changed or deleted elsewhere (by the timing
 * buttons or the gantt dialog), so it can show its entries anew.
 */
public interface ProjectTimingViewListener {

	/** Lays out the view anew; the cache (null: a fresh one) holds what was computed already. */
	void installAll( ComputationCache computationCache );

	/**
	 * Called after a timing's document was saved and its own view closed.
	 */
	void projectTimingChanged();

	/**
	 * Called after a timing's document was deleted and its own view closed.
	 */
	void projectTimingDeleted();
}
