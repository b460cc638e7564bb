// Stand-in for the host framework (com.infodesire), which can't be had: the installation's licence.
// This installation holds none, so it grants the least that keeps the project's checks in force:
// one of each (0 would mean "not checked").
package com.infodesire.v20.application;

public final class License {

	private License() {
	}

	public static int getTopProjects() {
		return 1;
	}

	public static int getUsers() {
		return 1;
	}
}
