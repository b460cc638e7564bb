// Stand-in for the host framework (com.infodesire), which can't be had: the application's Velocity
// engine (the served Velocity package), making templates from their sources.
package com.infodesire.v20.gui.velocity.engine;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.templating.velocity.VelocityTemplateAdapter;

import org.apache.velocity.Template;
import org.apache.velocity.runtime.RuntimeInstance;

import java.io.StringReader;

public class VelocityComponent {

	private static final VelocityComponent INSTANCE = new VelocityComponent();

	private final RuntimeInstance runtime = new RuntimeInstance();

	private VelocityComponent() {
		runtime.init();
	}

	/** The engine of the application; one for all here. */
	public static VelocityComponent getInstance( Application application ) {
		return INSTANCE;
	}

	/** The template parsed from the adapter's source, ready to merge. */
	public Template getTemplate( VelocityTemplateAdapter adapter ) throws Exception {
		Template template = new Template();
		template.setName( adapter.getName() );
		template.setRuntimeServices( runtime );
		template.setData( runtime.parse( new StringReader( adapter.getSource() ), adapter.getName() ) );
		template.initDocument();
		return template;
	}
}
