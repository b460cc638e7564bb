package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;

/**
 * Uses the default template handling without any changes.
 */
public class BackendListener_JobModule extends DefaultTemplateActionListener {}
