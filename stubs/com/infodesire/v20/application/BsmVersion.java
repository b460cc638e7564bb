// Stand-in for the host framework (com.infodesire), which can't be had: the version of the host.
package com.infodesire.v20.application;

public class BsmVersion {

	/** The host version this stand-in stands for. */
	private static final String NAME = "5.7.2n";

	/** Whether the host runs as a development build; the stand-in is a release. */
	public static boolean getDevelop() {
		return false;
	}

	public static String getName() {
		return NAME;
	}
}
