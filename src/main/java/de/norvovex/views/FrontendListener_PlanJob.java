package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Adds no behaviour to the default view listener before view creation.
 */
public class FrontendListener_PlanJob extends DefaultViewActionListener {

  public void beforeViewCreation(ActionEvent actionEvent, View view) {

  }
}
