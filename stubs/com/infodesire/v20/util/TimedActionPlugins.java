// Stand-in for the host framework (com.infodesire), which can't be had: the timed action plug-ins by
// name. A plug-in not registered yet is the plug-in's class de.norvovex.timedAction.<name>, created
// with this registry.
package com.infodesire.v20.util;

import com.infodesire.v20.timedaction.TimedActionPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimedActionPlugins {

	private final Map<String, TimedActionPlugin> plugins = new ConcurrentHashMap<>();

	public TimedActionPlugin getPlugin( String name ) throws ReflectiveOperationException {
		TimedActionPlugin plugin = plugins.get( name );
		if( plugin == null ) {
			plugin = (TimedActionPlugin) Class.forName( "de.norvovex.timedAction." + name )
				.getConstructor( TimedActionPlugins.class ).newInstance( this );
			plugins.putIfAbsent( name, plugin );
		}
		return plugin;
	}

	public void register( String name, TimedActionPlugin plugin ) {
		plugins.put( name, plugin );
	}
}
