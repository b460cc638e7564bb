package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Uses default handling and adds only validation via DocumentValidator.
 */
public class BackendListener_Bracelet extends DefaultTemplateActionListener {

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		super.actionPerformed( e );
		
	}

	private boolean acceptChange(final Document document) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} else
			return true;
		}

	public boolean validityChecking( ActionEvent actionEvent, final Document document ) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate(document);
		// Adds no rules; result merging mirrors the other listeners.
		acceptChange(document);
		if ( validity == null )
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );
		if (validity != null) {
			document.setValidity(validity);
			return false;
		} else
			return true;
	}

}
