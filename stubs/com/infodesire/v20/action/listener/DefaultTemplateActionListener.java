// Stand-in for the host framework (com.infodesire), which can't be had: base of the backend
// listeners of a document template; turns the host's commands into the named methods.
package com.infodesire.v20.action.listener;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
			case "FlyerFilesChanged": flyerFilesChanged( e, document ); break;
			default:
				if( e.getActionCommand().startsWith( "OnChange_" ) ) {
					onChange( e, document );
				}
		}
	}

	/** Adds a warning on the field to the validity, which it answers. */
	protected com.infodesire.v20.document.DocumentValidity warn( Document document, com.infodesire.v20.document.DocumentValidity validity,
		String field, com.infodesire.v20.locale.LocalizedString message ) {
		validity.invalidateField( field, com.infodesire.v20.document.DocumentValidity.WARNING, message );
		return validity;
	}

	public void afterCreate( ActionEvent e, Document document ) throws Exception {
	}

	/** "OnChange_Field" calls the listener's public onChange_Field( ActionEvent, Document ), if it has one. */
	private void onChange( ActionEvent e, Document document ) throws Exception {
		Method method;
		try {
			method = getClass().getMethod( "o" + e.getActionCommand().substring( 1 ), ActionEvent.class, Document.class );
		} catch( NoSuchMethodException ex ) {
			return;
		}
		try {
			method.invoke( this, e, document );
		} catch( InvocationTargetException ex ) {
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}

	/** The files in the document's archive folder changed. */
	public void flyerFilesChanged( ActionEvent e, Document document ) throws Exception {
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
