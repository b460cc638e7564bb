// Stand-in for the host framework (com.infodesire), which can't be had: makes the view the host opens
// for a document.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public interface DefaultViewCreator {

	View createView( Application application, Document document );
}
