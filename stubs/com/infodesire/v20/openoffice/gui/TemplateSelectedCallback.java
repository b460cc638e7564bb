// Stand-in for the host framework (com.infodesire), which can't be had: what runs with the office
// template the user picked.
package com.infodesire.v20.openoffice.gui;

import java.io.File;

public interface TemplateSelectedCallback {

	void call( File selectedTemplate ) throws Exception;
}
