package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Base of the view listeners that react to the view's lifecycle: the hooks do nothing until a
 * listener overrides them.
 */
public abstract class AbstractFrontendListener extends DefaultViewActionListener {

	/**
	 * Each hook may throw and does nothing here; a subclass overrides only the ones it needs.
	 */
	public void afterTabChange( ActionEvent e, View view ) throws Exception {
	}

	public void afterToolbarAction( ActionEvent e, View view ) throws Exception {
	}

	public void afterViewCreation( ActionEvent e, View view ) throws Exception {
	}
}
