// Stand-in for the host framework (com.infodesire), which can't be had: the buttons of a list,
// after the settings of the field it shows.
package com.infodesire.v20.gui.layouts.base;

import com.infodesire.v20.document.template.impl.DocumentBasedField;

public class TemplateBasedButtons {

	private final DocumentBasedField field;

	public TemplateBasedButtons( DocumentBasedField field ) {
		this.field = field;
	}
}
