package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Base of the project's backend listeners: the default template handling, plus AcceptChange
 * handed to {@link #acceptChange(ActionEvent, Document)}. Events that do not come from a document
 * are left alone.
 */
public class DefaultActionListener extends DefaultTemplateActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		// Events from anything but a document reach neither acceptChange nor the default handling.
		if( !( e.getSource() instanceof Document ) ) {
			return;
		}
		// AcceptChange goes only to acceptChange, never to the default template handling.
		if( "AcceptChange".equals( e.getActionCommand() ) ) {
			acceptChange( e, (Document) e.getSource() );
		} else {
			super.actionPerformed( e );
		}
	}

	/** Accepts every change. */
	public boolean acceptChange( ActionEvent e, Document document ) {
		return true;
	}
}
