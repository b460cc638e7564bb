// Stand-in for the host framework (com.infodesire), which can't be had: the installation's visual
// formats of fields, by template and field. This installation configures none.
package com.infodesire.v20.document.format;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.template.DocumentTemplate;

public class ValueFormatContainer implements ApplicationComponent {

	/** The formats of the template's field; null: none are configured. */
	public ValueBasedFormats getVisualFormat( Application application, DocumentTemplate template, String field ) {
		return null;
	}
}
