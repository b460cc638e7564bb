// Stand-in for the host framework (com.infodesire), which can't be had: virtual processes, which keep
// a process in its jobs alone, without a Process document. The stand-in has none, so they are never
// switched on.
package com.infodesire.v20.datastore.views;

public class VirtualProcesses {

	public static boolean active() {
		return false;
	}
}
