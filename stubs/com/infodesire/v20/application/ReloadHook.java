// Stand-in for the host framework (com.infodesire), which can't be had: something that drops its cached state when the host reloads.
package com.infodesire.v20.application;

public interface ReloadHook extends Comparable<ReloadHook> {

	String getUniqueId();

	void reload();
}
