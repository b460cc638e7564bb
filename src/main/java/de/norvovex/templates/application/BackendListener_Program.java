package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;

/**
 * Listener for Program documents; it adds nothing to the default template listener.
 */
public class BackendListener_Program extends DefaultTemplateActionListener {

	public BackendListener_Program() {
		super();
	}

}
