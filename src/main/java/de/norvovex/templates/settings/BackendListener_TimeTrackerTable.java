package de.norvovex.templates.settings;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_TimeTrackerTable
	implements ExtendedActionListener
{


	public void actionPerformed( ActionEvent e ) throws Exception {
		if( e.getActionCommand().equals( "AfterCreate" ) ) {
		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) ) {
			Document document = (Document) e.getSource();
			
			//begin--custom-validity-checking--
			DocumentValidator validator = new DocumentValidator ();
			// A null result becomes a level-0 validity, which the check below lets through.
			DocumentValidity validity = validator.validate(document);
			//end--custom-validity-checking--

			if (validity == null)
				validity = new DocumentValidity (document, (byte) 0, "");
			
			
			if( validity != null && validity.getValidity()!=0 ) {
				document.setValidity (validity);
				return;
			}
		}
		else if( e.getActionCommand().equals( "AcceptChange" ) ) {
		}
		else if( e.getActionCommand().equals( "AfterInsert" ) ) {
		}
		else if( e.getActionCommand().equals( "BeforeInsert" ) ) {
		}
		else if( e.getActionCommand().equals( "BeforeDelete" ) ) {
		}
		else if( e.getActionCommand().equals( "AfterDelete" ) ) {
		}
		else if( e.getActionCommand().equals( "BeforeUpdate" ) ) {
		}
		else if( e.getActionCommand().equals( "AfterUpdate" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringInsert" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringUpdate" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringInsertFail" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringUpdateFail" ) ) {
		}
	}
}
