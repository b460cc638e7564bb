// Stand-in for the host framework (com.infodesire), which can't be had: the workflows of documents.
// The stand-in engine only records starts (WorkflowStarting) and casts no ballots.
package com.infodesire.v20.workflow.osworkflow.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.WorkflowStarting;

import java.util.ArrayList;
import java.util.Collection;

public final class OsWorkflowUtils {

	private OsWorkflowUtils() {
	}

	/** Deletes the ballots of the workflow; the stand-in engine casts none. */
	public static void deleteBallots( Application application, String workflow ) {
	}

	public static void deleteWorkflow( Application application, long workflow ) {
		application.getComponentOfType( WorkflowStarting.class ).delete( workflow );
	}

	/** The ids of the workflows started with the document. */
	public static Collection<String> getWorkflows( Document document ) {
		Collection<String> result = new ArrayList<>();
		for( WorkflowStarting.Start start : document.getApplication().getComponentOfType( WorkflowStarting.class ).getStarted() ) {
			if( start.getArguments().containsValue( document.createDocumentLink() ) ) {
				result.add( String.valueOf( start.getId() ) );
			}
		}
		return result;
	}
}
