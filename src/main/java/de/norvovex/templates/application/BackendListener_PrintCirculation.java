package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Listener for PrintCirculation documents; after insert it moves the linked sample's reprint date
 * to the circulation start.
 */
public class BackendListener_PrintCirculation extends DefaultTemplateActionListener {

	public BackendListener_PrintCirculation() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		super.actionPerformed(e);
	}
	

	public void afterInsert(ActionEvent e, Document document) throws Exception {
		Application app = document.getApplication();

		// Reprint-Datum des Musters auf den Beginn der Umlaufmappe setzen
		try {
			// A null link or a sample without DateReprint is skipped; only datastore errors are
			// caught and logged.
			Document sample = document.followLink("ProjectSample", false);
			if (sample != null && sample.hasValue("DateReprint") == true) {
				sample.setValue("DateReprint", document.getValue("FromDate"));
				// The sample is saved at once, separately from the circulation document.
				sample.save(true, false);
			}
		} catch (DatastoreException ex) {
			app.log(ex);
		}
	}
	

	private boolean acceptChange(Document document) {

		DocumentValidity docValidity = null;

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}
	
	
	@Override
	public boolean validityChecking(ActionEvent event, Document document) {
		DocumentValidator docValidator = new DocumentValidator();
		DocumentValidity docValidity = docValidator.validate(document);

		acceptChange(document);
		if (docValidity == null) {
			docValidity = document.getValidity();
		} else {
			docValidity.add(document.getValidity());
		}

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}

}
