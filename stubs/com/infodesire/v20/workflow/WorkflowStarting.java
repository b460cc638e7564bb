// Stand-in for the host framework (com.infodesire), which can't be had: starts workflows. The
// stand-in has no workflow engine; a start is recorded with its configuration and arguments, then
// what follows the start is run.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkflowStarting {

	/** One recorded start. */
	public static class Start {

		private final WorkflowConfig config;
		private final Map<String, Object> arguments;

		Start( WorkflowConfig config, Map<String, Object> arguments ) {
			this.config = config;
			this.arguments = arguments;
		}

		public Map<String, Object> getArguments() {
			return arguments;
		}

		public WorkflowConfig getConfig() {
			return config;
		}
	}

	private final List<Start> started = new ArrayList<>();

	/** The workflows started so far, in order. */
	public List<Start> getStarted() {
		synchronized( started ) {
			return new ArrayList<>( started );
		}
	}

	public void startWorkflow( Application application, WorkflowConfig config, Map<String, Object> arguments,
		AfterWorkflowStart afterStart ) {
		synchronized( started ) {
			started.add( new Start( config, arguments ) );
		}
		afterStart.wasStarted();
	}
}
