package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_MeasureProtocol extends DefaultTemplateActionListener{

	@Override
	public void actionPerformed(ActionEvent actionEvent) throws Exception {
		super.actionPerformed(actionEvent);
	}
	
	
	private boolean acceptChange(Document document){
		DocumentValidity validity = null;
		if (validity != null){
			document.setValidity(validity);
			return false;
		}
		return true;
		
	}
	
	/**
	 * Runs only the automatic validations, merged with any existing document errors; returns false
	 * if any exist.
	 */
	public boolean validityChecking(ActionEvent actionEvent, Document document) {
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = null;
		
		// die automatischen Validierungen ausführen
		validity = validator.validate(document);
		
		// Bei einer Änderung die Reaktionen durchführen
		acceptChange(document);
		
		if(validity == null){
			validity = document.getValidity();
		}
		else{
			validity.add(document.getValidity());
		}
		
		if(validity != null){
			document.setValidity( validity );
			return false;
		}
		return true;
	}
	

}
