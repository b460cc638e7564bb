// Stand-in for the host framework (com.infodesire), which can't be had: what shows the user the
// result of a background task once it has run.
package com.infodesire.v20.background.task;

import com.infodesire.v20.application.Application;

import java.io.Serializable;

public interface PresentResultAction extends Serializable {

	void perform( Application application );
}
