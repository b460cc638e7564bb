package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;

import java.awt.event.ActionEvent;

/**
 * This class is the frontend listener for the Period Cost Position document
 * 
 */
public class FrontendListener_PeriodCostPosition implements ExtendedActionListener {

	/**
	 * Does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) throws Exception {

	}

}
