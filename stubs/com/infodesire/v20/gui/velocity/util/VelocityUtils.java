// Stand-in for the host framework (com.infodesire), which can't be had: fills Velocity templates.
package com.infodesire.v20.gui.velocity.util;

import com.infodesire.v20.application.Application;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.StringWriter;
import java.util.Map;

public final class VelocityUtils {

	private static final VelocityEngine ENGINE = new VelocityEngine();

	private VelocityUtils() {
	}

	/** The template with the data filled in. */
	public static String mergeString( Application application, String template, Map<String, ?> data ) {
		StringWriter out = new StringWriter();
		ENGINE.evaluate( new VelocityContext( new java.util.HashMap<String, Object>( data ) ), out, "template", template );
		return out.toString();
	}
}
