package de.norvovex.views.job;

/**
 * Who opened a split job view: told when the view changed jobs, so it can show them anew.
 */
public interface SplitJobCaller {

	/**
	 * Called on every close of a SplitJob view, even when no job changed.
	 */
	void dataHasChanged();
}
