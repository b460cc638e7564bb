package de.norvovex.views;

import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Portfolio chart view listener; all chart work is done by the shared chart base.
 */
public class FrontendListener_PortfolioChart extends FrontendListener_ChartBase {
  
  public void performBubbleChart( ActionEvent event, View view ) throws Exception {
    doChart( "PortfolioChart", event );
  }

}
