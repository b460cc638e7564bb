package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.project.Item;

import java.awt.event.ActionEvent;

/**
 * Listener for Price documents; it copies prices from the linked item and rejects a second price
 * for the same item and start date.
 */
public class BackendListener_Price extends DefaultTemplateActionListener {

	public BackendListener_Price() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		super.actionPerformed(e);
	}
	

	public void onChange_Item(ActionEvent e, Document document) throws Exception {
		if (document.getValue("Item").isNull() == false) {
			Document copy = null;
			try {
				// A missing item is caught and ignored, leaving the price fields unchanged.
				copy = document.followLink("Item", false);
			}
			catch (DataNotFoundException ex) {}
			if (copy != null) {
				document.setValue("PurchasePrice", copy.getValue("PurchasePrice"));
				// The item's SellingPrice goes into SellingPrice1 on the price.
				document.setValue("SellingPrice1", copy.getValue("SellingPrice"));
			}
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

		Application app = document.getApplication();
		acceptChange(document);
		if (docValidity == null) {
			docValidity = document.getValidity();
		} else {
			docValidity.add(document.getValidity());
		}

		// pruefen, ob es fuer diesen Artikel und dieses Datum bereits einen Preis gibt
		if (!Item.checkDate(document)) {
			if (docValidity == null) {
				docValidity = new DocumentValidity(document, (byte) 2, null);
			} else {
				docValidity.add(document.getValidity());
			}
			String msg = app.getCaption("Validity", "There already a price for this item and this particular date");
			docValidity.invalidateField("PriceStart", (byte) 2, msg);
		}


		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}

}
