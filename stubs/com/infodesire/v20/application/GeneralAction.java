// Stand-in for the host framework (com.infodesire), which can't be had: an action the host offers in
// its menu; it runs for the application of the user who chose it.
package com.infodesire.v20.application;

public abstract class GeneralAction {

	protected Application application;

	/** Runs the action for the user of the application, as the host's menu does. */
	public void perform( Application application, Object source ) throws Exception {
		this.application = application;
		perform( source );
	}

	public abstract void perform( Object source ) throws Exception;
}
