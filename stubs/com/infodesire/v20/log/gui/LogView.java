// Stand-in for the host framework (com.infodesire), which can't be had: a view showing a log.
package com.infodesire.v20.log.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.log.MemoryLog;

public class LogView extends View {

	private final MemoryLog log;

	public LogView( Application application, MemoryLog log ) {
		super( application );
		this.log = log;
	}

	/** Empties the log shown. */
	@Override
	public void clear() {
		super.clear();
		log.clear();
	}

	public MemoryLog getLog() {
		return log;
	}
}
