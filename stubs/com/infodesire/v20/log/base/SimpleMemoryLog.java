// Stand-in for the host framework (com.infodesire), which can't be had: the plain log kept in memory
// for a user of the application.
package com.infodesire.v20.log.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.log.MemoryLog;

public class SimpleMemoryLog extends MemoryLog {

	public SimpleMemoryLog( Application application ) {
		super( application );
	}
}
