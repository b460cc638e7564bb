// Stand-in for the host framework (com.infodesire), which can't be had: the source of a Velocity
// template, by name.
package com.infodesire.v20.templating.velocity;

public interface VelocityTemplateAdapter {

	String getName();

	/** The template's text. */
	String getSource();
}
