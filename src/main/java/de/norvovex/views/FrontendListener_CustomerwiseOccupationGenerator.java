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
 * Creates one CustomerwiseOccupation document per selected occupation for the customer in
 * "CurrentCustomer", copying prices, note and description.
 */
public class FrontendListener_CustomerwiseOccupationGenerator implements ExtendedActionListener {


  @Override
  public void actionPerformed(ActionEvent e) throws Exception {
    View view = (View)e.getSource();
    Application application = view.getApplication();
    Document generator = view.getDocument();
    ValueList occupations = generator.collectionValue("Entries");
    DocumentLink customer = (DocumentLink)application.getData("CurrentCustomer");

    for (int i = 0; i < occupations.size(); i++) {
      if (occupations.isSelected(i)) {
        Document customerwise = application.createDocument("CustomerwiseOccupation");
        customerwise.setValue("Customer", new Value(customer));
        customerwise.setValue("Occupation", new Value(occupations.get(i).documentLinkValue()));

        DocumentLink link = occupations.get(i).documentLinkValue();
        Document occ = application.getDocument(link);
        // Prices are copied only when set, so a null price is not stored as a number on the new
        // document.
        if (!occ.getValue("HourlyPrice").isNull()) {
          customerwise.setValue("HourlyPrice", new Value(occ.doubleValue("HourlyPrice")));
        }
        if (!occ.getValue("HourlyPriceInternal").isNull()) {
          customerwise.setValue("HourlyPriceInternal", new Value(occ
              .doubleValue("HourlyPriceInternal")));
        }
        customerwise.setValue("Note", occ.getValue("Note"));
        customerwise.setValue("Description", occ.getValue("Description"));

        BorderView temp = new BorderView(application);
        temp.setDocument(customerwise);
        temp.install((byte) 0, true, false);
        application.showView(temp);
      }
    }
  }

}
