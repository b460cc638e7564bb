// Stand-in for the host framework (com.infodesire), which can't be had: a log view without tools.
package com.infodesire.v20.log.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.log.MemoryLog;

public class SimpleLogView extends LogView {

	public SimpleLogView( Application application, MemoryLog log, boolean flag ) {
		super( application, log );
	}
}
