package de.norvovex.pmkernel.cache;

import com.infodesire.v20.application.Application;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Results of the planning computations kept for reuse, one cache an application.
 */
public class ComputationCache {

	private static final Map<Application, ComputationCache> INSTANCES = new WeakHashMap<>();

	/** The cache of the application, created on first use. */
	public static synchronized ComputationCache getInstance( Application application ) {
		return INSTANCES.computeIfAbsent( application, key -> new ComputationCache() );
	}
}
