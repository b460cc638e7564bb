package de.norvovex.templates.settings;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_TimeTrackerConfig
	implements ExtendedActionListener
{


	public void actionPerformed( ActionEvent e ) throws Exception {
		if( e.getActionCommand().equals( "AfterCreate" ) ) {
		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) ) {
			Document document = (Document) e.getSource();
			
			//begin--custom-validity-checking--
			boolean ignoreRoleEmpty = false;
			// A record named "Default" may leave Role empty.
			if (!document.getValue ("Name").isNull () && document.stringValue ("Name").equals ("Default"))
				ignoreRoleEmpty = true;
			
			DocumentValidator validator = new DocumentValidator ();
			// A null result is replaced by an empty level-0 validity so later code can add to it.
			// For "Default" records with a Role complaint, the whole result is dropped.
			DocumentValidity validity = validator.validate(document);
			//end--custom-validity-checking--

			if (validity == null)
				validity = new DocumentValidity (document, (byte) 0, "");
			else if (ignoreRoleEmpty && validity.hasValidity ("Role"))
				validity = null;

			
			
			
			
			//check if shift periods does interfere with job times overlapping
			if (document.hasValue ("ShiftPeriods") && document.booleanValue ("ShiftPeriods")) {
				// ShiftPeriods on with JobTimesOverlap explicitly off is an error at level 2.
				if (document.hasValue ("JobTimesOverlap") && !document.booleanValue ("JobTimesOverlap")) {
					byte type = 2;
					String message = "In case shift periods is set the flag for overlap must be set too. "+
										"Otherwise periods might be overwritten and lost";
					if (validity == null)
						validity = new DocumentValidity (document, type, null);
					else
						validity.add (document.getValidity ());
					// If validity was null it is created here before the field is invalidated, so
					// this call never sees null.
					validity.invalidateField ("JobTimesOverlap", type, message);
				}
			}
			
			// Level 0 means valid, so the placeholder validity never blocks saving.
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
