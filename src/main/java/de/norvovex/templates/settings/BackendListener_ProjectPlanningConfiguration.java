package de.norvovex.templates.settings;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_ProjectPlanningConfiguration
	implements ExtendedActionListener
{


	/**
	 * Only ValidityChecking and AcceptChange do anything; the other commands are no-ops.
	 */
	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = (Document) e.getSource();

		if( e.getActionCommand().equals( "AfterCreate" ) ) {
		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( document );
		}
		else if( e.getActionCommand ().equals ("AcceptChange") ) {
			acceptChange( document );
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

	/**
	 * Merges the validator result with the document's own validity; a non-null merge rejects the
	 * document.
	 */
	protected boolean valid( Document document ) {

		//begin--customValidityChecking--

		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		acceptChange( document );
		if (validity == null)
			validity = document.getValidity ();
		else
			validity.add (document.getValidity ());
		if (validity != null) {
			document.setValidity (validity);
			return false;
		}
		return true;

		//end--customValidityChecking--
	}

	protected boolean acceptChange( Document document ) {

		//begin--customAcceptChange--
		return true;
		//end--customAcceptChange--
	}

}
