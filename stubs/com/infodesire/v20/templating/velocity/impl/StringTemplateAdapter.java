// Stand-in for the host framework (com.infodesire), which can't be had: a Velocity template given as
// text.
package com.infodesire.v20.templating.velocity.impl;

import com.infodesire.v20.templating.velocity.VelocityTemplateAdapter;

public class StringTemplateAdapter implements VelocityTemplateAdapter {

	private final String name;
	private final String source;

	public StringTemplateAdapter( String name, String source ) {
		this.name = name;
		this.source = source;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSource() {
		return source;
	}
}
