// Stand-in for the host framework (com.infodesire), which can't be had: calls the registered reload hooks when the host reloads.
package com.infodesire.v20.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReloadManager {

	private static final List<ReloadHook> hooks = new ArrayList<>();

	public static synchronized void register( ReloadHook hook ) {
		hooks.add( hook );
	}

	/** Calls every registered hook in their order. */
	public static synchronized void reload() {
		List<ReloadHook> ordered = new ArrayList<>( hooks );
		Collections.sort( ordered );
		for( ReloadHook hook : ordered ) {
			hook.reload();
		}
	}
}
