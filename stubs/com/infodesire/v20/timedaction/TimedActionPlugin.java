// Stand-in for the host framework (com.infodesire), which can't be had: a plug-in the host runs
// for a planned execution; what it collects is sent after the run.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;

public interface TimedActionPlugin {

	void perform( Application application, PlannedAction plannedAction, CollectedMails collectedMails ) throws Exception;
}
