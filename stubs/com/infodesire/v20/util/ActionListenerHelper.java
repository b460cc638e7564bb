// Stand-in for the host framework (com.infodesire), which can't be had: hands an action to the
// target's public method named after its command, taking the event and the view.
package com.infodesire.v20.util;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.ExtendedActionListener;

import java.awt.event.ActionEvent;

public class ActionListenerHelper implements ExtendedActionListener {

	private final Object target;

	public ActionListenerHelper( Object target ) {
		this.target = target;
	}

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		handle( e );
	}

	/** Calls the target's method of the command; false when it has none. */
	public boolean handle( ActionEvent e ) throws Exception {
		return DefaultViewActionListener.dispatchByName( target, e );
	}
}
