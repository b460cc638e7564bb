package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/** Backend Listener for Capacity Charts.
 */
public class BackendListener_CapacityChart extends DefaultChartActionListener {
  
  @Override
  public void afterCreate(ActionEvent evt, Document document) {
    super.afterCreate(evt, document);
    
    Application application = document.getApplication();
    
    // HOOK: Set standard description
    if (document.hasValue("Description")) {
      document.setValue("Description", application.getCaption("Value.Chart", "CapacityChart"));
    }
  }

  
}
