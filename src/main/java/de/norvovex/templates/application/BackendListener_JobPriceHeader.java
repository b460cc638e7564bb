package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class BackendListener_JobPriceHeader extends DefaultTemplateActionListener{

	@Override
	public void actionPerformed(ActionEvent actionEvent) throws Exception {
		super.actionPerformed(actionEvent);
	}
	
	
	public void afterCreate(ActionEvent actionEvent, Document document)
	throws Exception {
		
	}
	
	/**
	 * Redraws open project and job views whose JobPriceExternal field is visible and enabled, so
	 * they show the new header.
	 */
	public void afterInsert(ActionEvent actionEvent, Document document)
	throws Exception {
		
		Application application = document.getApplication();
		for ( View view : application.getViews() ) {
			Document openDoc = view.getDocument();
			
			if ( ( openDoc.getType().equals( "Project" ) ) || ( openDoc.getType().equals( "Job" ) ) ) {
				if ( openDoc.hasValue( "JobPriceExternal" ) ) {
					if ( openDoc.getField( "JobPriceExternal" ).isVisible() && openDoc.getField( "JobPriceExternal" ).isEnabled() ) {
						view.redisplay();
					}
				}
			}
			
		}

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
	 * Runs only the automatic validations and merges them with any errors the document already
	 * has; returns false if any exist.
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
