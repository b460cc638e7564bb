package de.norvovex.views;

import com.infodesire.v20.gui.View;

/**
 * The target that documents taken from the navigator are pasted into: a field of the view's
 * document.
 */
public class PastableFromNavigator {

	private final View view;
	private final String field;

	/**
	 * The view and the name of the field in its document that receives the pasted documents.
	 */
	public PastableFromNavigator( View view, String field ) {
		this.view = view;
		this.field = field;
	}
}
