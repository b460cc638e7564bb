// Stand-in for the host framework (com.infodesire), which can't be had: a result action with a
// caption; subclasses say in perform what the user is shown.
package com.infodesire.v20.queue;

import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.locale.LocalizeableObject;

public abstract class SimplePresentResultAction implements PresentResultAction {

	private static final long serialVersionUID = 1L;
	private final LocalizeableObject caption;

	public SimplePresentResultAction( LocalizeableObject caption ) {
		this.caption = caption;
	}

	public LocalizeableObject getCaption() {
		return caption;
	}
}
