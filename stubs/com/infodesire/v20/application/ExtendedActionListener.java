// Stand-in for the host framework (com.infodesire), which can't be had: a listener the host calls
// with action events on documents and views.
package com.infodesire.v20.application;

import java.awt.event.ActionEvent;

public interface ExtendedActionListener {

	void actionPerformed( ActionEvent e ) throws Exception;
}
