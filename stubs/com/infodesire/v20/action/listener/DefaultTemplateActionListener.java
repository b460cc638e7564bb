// Stand-in for the host framework (com.infodesire), which can't be had: base of the backend
// listeners of a document template; turns the host's commands into the named methods.
package com.infodesire.v20.action.listener;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

public class DefaultTemplateActionListener implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = (Document) e.getSource();
		switch( e.getActionCommand() ) {
			case "AfterCreate": afterCreate( e, document ); break;
			case "ValidityChecking": validityChecking( e, document ); break;
			case "BeforeInsert": beforeInsert( e, document ); break;
			case "AfterInsert": afterInsert( e, document ); break;
			case "BeforeUpdate": beforeUpdate( e, document ); break;
			case "AfterUpdate": afterUpdate( e, document ); break;
			case "BeforeDelete": beforeDelete( e, document ); break;
			case "AfterDelete": afterDelete( e, document ); break;
			default:
		}
	}

	public void afterCreate( ActionEvent e, Document document ) throws Exception {
	}

	public boolean validityChecking( ActionEvent e, Document document ) {
		return true;
	}

	public void beforeInsert( ActionEvent e, Document document ) throws Exception {
	}

	public void afterInsert( ActionEvent e, Document document ) throws Exception {
	}

	public void beforeUpdate( ActionEvent e, Document document ) throws Exception {
	}

	public void afterUpdate( ActionEvent e, Document document ) throws Exception {
	}

	public void beforeDelete( ActionEvent e, Document document ) throws Exception {
	}

	public void afterDelete( ActionEvent e, Document document ) throws Exception {
	}
}
