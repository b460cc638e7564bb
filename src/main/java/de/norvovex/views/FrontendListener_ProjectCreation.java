package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * This is the frontend event listener for the source view.
 */
public class FrontendListener_ProjectCreation 
implements ExtendedActionListener {

	/**
	 * Casts the source to View and does nothing else. A source that is not a View throws
	 * ClassCastException.
	 */
	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		View view = (View)e.getSource();
	}
}
