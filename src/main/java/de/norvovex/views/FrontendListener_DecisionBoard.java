package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.project.Customer;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Decision board listener; every hook reloads the contact hierarchy into the "Contact" field.
 */
public class FrontendListener_DecisionBoard extends DefaultViewActionListener {


  public void afterViewCreation(ActionEvent actionEvent, View view) throws Exception {
    Application application = view.getApplication();
    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    Document projectileConfig = projectile.getCustomization("Projectile");
    // Skipped only when the Projectile customization has IgnoreSetContactDecisionBoard set to
    // true; a missing value counts as not ignored.
    if (!projectileConfig.hasValue("IgnoreSetContactDecisionBoard")
        || !projectileConfig.getValue("IgnoreSetContactDecisionBoard").booleanValue()) {
      Customer.loadContactsHierarchy(view, "Contact");
    }
  }


  public void afterToolbarAction(ActionEvent actionEvent, View view) throws Exception {
    Customer.loadContactsHierarchy(view, "Contact");
  }


  public void afterTabChange(ActionEvent actionEvent, View view) throws Exception {
    Customer.loadContactsHierarchy(view, "Contact");
  }


  public void onConfirm_Customer(ActionEvent actionEvent, View view) throws Exception {
    Customer.loadContactsHierarchy(view, "Contact");
  }


  /**
   * Picking a sales pipeline copies its customer into this document; a pipeline with no customer
   * leaves the current customer unchanged.
   */
  public void onConfirm_SalesPipeline(ActionEvent actionEvent, View view) throws Exception {
    Application application = view.getApplication();
    Document document = view.getDocument();
    try {
      Document salesPipeline = document.followLink("SalesPipeline", false);
      if (salesPipeline != null) {
        if (salesPipeline.hasValue("Customer")) {
          document.setValue("Customer", salesPipeline.getValue("Customer"));
        }
      }
    } catch (DatastoreException ex) {
      application.log(ex);
    }
  }


}
