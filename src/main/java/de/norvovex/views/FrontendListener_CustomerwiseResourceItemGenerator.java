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
 * Creates one CustomerwiseResourceItem document per selected resource item for the customer in
 * "CurrentCustomer", copying external and internal prices, note and description.
 */
public class FrontendListener_CustomerwiseResourceItemGenerator implements ExtendedActionListener {


  @Override
  public void actionPerformed(ActionEvent e) throws Exception {
    View view = (View)e.getSource();
    Application application = view.getApplication();
    Document generator = view.getDocument();
    ValueList resourceItems = generator.collectionValue("Entries");
    DocumentLink customer = (DocumentLink)application.getData("CurrentCustomer");

    for (int i = 0; i < resourceItems.size(); i++) {
      if (resourceItems.isSelected(i)) {
        Document customerwise = application.createDocument("CustomerwiseResourceItem");
        customerwise.setValue("Customer", new Value(customer));
        customerwise.setValue("ResourceItem", new Value(resourceItems.get(i).documentLinkValue()));

        DocumentLink link = resourceItems.get(i).documentLinkValue();
        Document resourceItem = application.getDocument(link);

        // Prices are copied without a null check, unlike the occupation generator.
        customerwise.setValue("PriceExternal", new Value(resourceItem.doubleValue("PriceExternal")));
        customerwise.setValue("PriceInternal", new Value(resourceItem.doubleValue("PriceInternal")));

        customerwise.setValue("Note", resourceItem.getValue("Note"));
        customerwise.setValue("Description", resourceItem.getValue("Description"));

        BorderView temp = new BorderView(application);
        temp.setDocument(customerwise);
        temp.install((byte) 0, true, false);
        application.showView(temp);
      }
    }
  }

}
