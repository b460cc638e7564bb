// Stand-in for the host framework (com.infodesire), which can't be had: told the value the user
// entered when asked for one.
package com.infodesire.v20.gui.dialog;

import com.infodesire.v20.document.Value;

public interface InputListener {

	void afterInput( Value input );
}
