// Stand-in for the host framework (com.infodesire), which can't be had: the view in which the user
// designs an office template, captioned with the template's file.
package com.infodesire.v20.openoffice.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;

import java.io.File;

public class TemplateDesigning extends View {

	public TemplateDesigning( Application application, View parent, String printAction, File template,
		TemplateSelectedCallback printCallback, String baseTemplateName ) {
		super( application );
		setDocument( parent.getDocument() );
		setCaption( template.getPath() );
	}
}
