// Stand-in for the host framework (com.infodesire), which can't be had: a field of a workflow type,
// a document field shown under a name in ballots and messages.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.document.template.impl.SimpleDocumentField;

public class SimpleWorkflowField {

	private final String name;
	private final SimpleDocumentField field;
	private boolean showInBallotView;
	private boolean showInShortMessage;
	private boolean showInLongMessage;

	public SimpleWorkflowField( String name, SimpleDocumentField field ) {
		this.name = name;
		this.field = field;
	}

	public void setShowInBallotView( boolean show ) {
		this.showInBallotView = show;
	}

	public void setShowInLongMessage( boolean show ) {
		this.showInLongMessage = show;
	}

	public void setShowInShortMessage( boolean show ) {
		this.showInShortMessage = show;
	}
}
