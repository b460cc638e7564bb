package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.BorderView;

import java.awt.event.ActionEvent;

/**
 * Creates one CustomerwiseExternalPrice document per selected employee in "Entries", tied to the
 * customer stored in the application data under "CurrentCustomer".
 */
public class FrontendListener_CustomerwiseExternalPriceGenerator implements ExtendedActionListener {


  @Override
  public void actionPerformed(ActionEvent e) throws Exception {
    View view = (View)e.getSource();
    Application application = view.getApplication();
    Document generator = view.getDocument();
    ValueList employees = generator.collectionValue("Entries");
    DocumentLink customer = (DocumentLink)application.getData("CurrentCustomer");

    for (int i = 0; i < employees.size(); i++) {
      if (employees.isSelected(i)) {
        Document customerwise = application.createDocument("CustomerwiseExternalPrice");
        customerwise.setValue("Customer", new Value(customer));
        customerwise.setValue("Employee", new Value(employees.get(i).documentLinkValue()));

        // If an employee link no longer resolves, no document is opened for that row.
        Document employeeDoc = employees.get(i).documentLinkValue().getDocument();
        if (employeeDoc != null) {
          customerwise.setValue("HourlyPrice", new Value(employeeDoc.doubleValue("ExternalPrice")));
          customerwise.setValue("Function", employeeDoc.getValue("Function"));

          BorderView temp = new BorderView(application);
          temp.setDocument(customerwise);
          // Each new document opens in its own unsaved view for the user to check and save.
          temp.install((byte) 0, true, false);
          application.showView(temp);
        }
      }
    }
  }

}
