// Stand-in for the host framework (com.infodesire), which can't be had: fills an office template
// with the replacer's values and writes the output file. There is no office program here to convert
// it: the file is the filled template under the output format's name.
package com.infodesire.v20.openoffice.templating;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import java.io.File;

public class TemplateProcessor {

	public void replace( Application application, OOConnectionPool pool, TemplateReplacer template, File officeTemplate,
		EasyFile output, OOFilters.Format format ) {
		output.setExtension( OOFilters.getExtension( format ) );
		template.print( officeTemplate, output.getFile() );
	}
}
