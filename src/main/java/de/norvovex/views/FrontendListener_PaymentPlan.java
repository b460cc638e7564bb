package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Listener for PaymentPlan-Frontend document.
 */
public class FrontendListener_PaymentPlan extends DefaultViewActionListener
{
	/**
	 * Toggles PaymentPlanClosed and saves. A document without that value is left unchanged and not
	 * saved.
	 */
	public void closePaymentPlan(ActionEvent e, View view) throws ApplicationException,
			DatastoreException {
		
		Document doc = view.getDocument();
		
		if(doc.hasValue("PaymentPlanClosed")) {
			boolean b = doc.booleanValue("PaymentPlanClosed");
			doc.setValue("PaymentPlanClosed", !b);
			doc.save(true, false);
		}

	}
}
