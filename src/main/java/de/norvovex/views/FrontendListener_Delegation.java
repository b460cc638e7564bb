package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.delegation.ProjectileDelegationManager;

import java.awt.event.ActionEvent;

/**
 * Delegation listener that hides deletion for delegations the manager marks as protected.
 */
public class FrontendListener_Delegation extends AbstractFrontendListener {


  public void beforeViewCreation(ActionEvent actionEvent, View view) {
    Document document = view.getDocument();
    Application application = view.getApplication();
    boolean protect = ProjectileDelegationManager.protectDelegation(application, document);
    if (protect) {
      // Set before the view is built so the delete action never shows for a protected delegation.
      document.setProperty("ShowDelete", "0");
    }
  }


}
