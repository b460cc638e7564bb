package de.norvovex.templates.settings;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.modules.mailmerge.MailMerge_View;

import java.awt.event.ActionEvent;

public class BackendListener_MailMergeConfig
	implements ExtendedActionListener
{


	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = (Document) e.getSource();

		// Every command except ValidityChecking, AcceptChange and AfterInsert is a no-op.
		if( e.getActionCommand().equals( "AfterCreate" ) ) {
		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( document );
		}
		else if( e.getActionCommand ().equals ("AcceptChange") ) {
			acceptChange( document );
		}
		else if( e.getActionCommand().equals( "BeforeUpdate" ) ) {
		}
		//begin--custom-action-listener--
		else if( e.getActionCommand().equals( "AfterInsert" ) ) {
			//new classes might be inserted
			Application application = document.getApplication();
			// Assumes the mail merge view was stored under "MailMergeConfigView"; if it is absent,
			// this throws a NullPointerException.
			MailMerge_View original = (MailMerge_View) application.getData ("MailMergeConfigView");
			// The configs are reloaded so a newly inserted config shows up in the open view.
			original.reloadMailMergeConfigs();
			original.redisplay();
		}
		//end--custom-action-listener--
		else if( e.getActionCommand().equals( "BeforeInsert" ) ) {
		}
		else if( e.getActionCommand().equals( "BeforeDelete" ) ) {
		}
		else if( e.getActionCommand().equals( "AfterDelete" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringUpdate" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringInsertFail" ) ) {
		}
		else if( e.getActionCommand().equals( "DuringUpdateFail" ) ) {
		}
	}

	/**
	 * Returns false and stores the merged validity whenever the validator or the document reports
	 * a problem.
	 */
	protected boolean valid( Document document ) {

		//begin--customValidityChecking--

		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		// Runs before the merge; its result is not used.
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

	/**
	 * Always accepts.
	 */
	protected boolean acceptChange( Document document ) {

		//begin--customAcceptChange--
		return true;
		//end--customAcceptChange--
	}

}
