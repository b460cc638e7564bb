// Stand-in for the host framework (com.infodesire), which can't be had: a drill value that is a
// document.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.document.Document;

public interface DrillEntity extends DrillInstance {

	Document getDocument();
}
