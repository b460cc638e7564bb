// Stand-in for the host framework (com.infodesire), which can't be had: a plug-in's list of
// component classes, read by the host at its start.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.application.components.Component;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractComponentRepository {

	protected abstract void addClasses( Set<Class<? extends Component>> classes );

	public Set<Class<? extends Component>> getClasses() {
		Set<Class<? extends Component>> classes = new LinkedHashSet<>();
		addClasses( classes );
		return classes;
	}

	public boolean isServerContext() {
		return false;
	}

	public boolean isClientContext() {
		return false;
	}
}
