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
		private long id;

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

		/** The id of the started workflow. */
		public long getId() {
			return id;
		}
	}

	private final List<Start> started = new ArrayList<>();
	private long lastId;

	/** Ends the workflow of the id: it no longer counts as started. */
	public void delete( long id ) {
		synchronized( started ) {
			started.removeIf( start -> start.id == id );
		}
	}

	/** The workflows started so far, in order. */
	public List<Start> getStarted() {
		synchronized( started ) {
			return new ArrayList<>( started );
		}
	}

	/** Starts the workflow as startWorkflow, asking the user nothing. */
	public void startWorkflowNoDialog( WorkflowConfig config, Map<String, Object> arguments, AfterWorkflowStart afterStart ) {
		startWorkflow( null, config, arguments, afterStart );
	}

	public void startWorkflow( Application application, WorkflowConfig config, Map<String, Object> arguments,
		AfterWorkflowStart afterStart ) {
		synchronized( started ) {
			Start start = new Start( config, arguments );
			start.id = ++lastId;
			started.add( start );
		}
		afterStart.wasStarted();
	}
}
