// Stand-in for the host framework (com.infodesire), which can't be had: the workflow log. An entry
// is stored as a document of template WorkflowLog.
package com.infodesire.v20.workflow.standard;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.ContextData;

public final class BallotsAndMail {

	private BallotsAndMail() {
	}

	/** The key of the group voting in the ballot; null when it names none. */
	public static String getVoterGroup( Application application, com.infodesire.v20.workflow.Ballot ballot ) {
		return ballot.getVoters() == null ? null : ballot.getVoters().getName();
	}

	public static void workflowLogEntry( DocumentLink entity, String action, String additionalInformation,
			String comment, ContextData contextData ) throws DatastoreException {
		Application application = contextData.getApplication();
		Document entry = application.createDocument( "WorkflowLog" );
		entry.setValue( "Entity", entity == null ? new Value() : new Value( entity ) );
		entry.setValue( "Action", new Value( action ) );
		entry.setValue( "AdditionalInformation", new Value( additionalInformation ) );
		entry.setValue( "Comment", new Value( comment ) );
		entry.setValue( "Date", new Value( new DateTime() ) );
		entry.save();
	}
}
