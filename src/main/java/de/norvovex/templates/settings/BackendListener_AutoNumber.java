package de.norvovex.templates.settings;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.autonumber.AutoNumber;
import com.infodesire.v20.util.autonumber.FormatException;

import java.awt.event.ActionEvent;

public class BackendListener_AutoNumber
	implements ExtendedActionListener
{


	public void actionPerformed( ActionEvent e )
		throws Exception
	{
		// Only the ValidityChecking command is handled; every other command passes through
		// unchanged.
		if( e.getActionCommand ().equals ("ValidityChecking")) {
			Document document = (Document) e.getSource();
			
			DocumentValidator validator = new DocumentValidator ();
			DocumentValidity validity = validator.validate(document);
			
			// A nonzero validity from the standard validator wins, and the format check is
			// skipped.
			if (validity != null && validity.getValidity () != 0) {
				document.setValidity (validity);
				return;
			}
			
			// constructing the auto number checks its format
			try {
				// The instance is discarded; constructing it only serves to raise FormatException.
				new AutoNumber (document);
			
			} 
			catch (FormatException ex) {
				// The format error becomes a validity of level 2 that carries the exception
				// message.
				validity = new DocumentValidity (document, (byte) 2, ex.getMessage ());
				
				document.setValidity (validity);
				return;
			}
			
		}
	}

}
