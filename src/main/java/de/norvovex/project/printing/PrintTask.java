package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.QueueTask;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import java.io.File;

/**
 * A print run in the background queue: fills the office template with the replacer's values into
 * the output file, in the output format and the language the user printed in, then shows the user
 * the result.
 */
public class PrintTask implements QueueTask {

	private final PresentResultAction presentResultAction;
	private final TemplateReplacer template;
	private final File officeTemplate;
	private final EasyFile output;
	private final OOFilters.Format format;
	private final String language;
	private final boolean finalizeTemplate;

	/**
	 * The task of the client's user; the third argument is the host's parent task (none). With
	 * finalizeTemplate the replacer is released once the file is written.
	 */
	public PrintTask( String clientId, String userId, Object parent, PresentResultAction presentResultAction,
		TemplateReplacer template, File officeTemplate, EasyFile output, OOFilters.Format format, String language,
		boolean finalizeTemplate ) {
		this.presentResultAction = presentResultAction;
		this.template = template;
		this.officeTemplate = officeTemplate;
		this.output = output;
		this.format = format;
		this.language = language;
		this.finalizeTemplate = finalizeTemplate;
	}

	@Override
	public void run( Application application ) throws Exception {
		// The previous language is restored in finally, so a failed print doesn't leave the
		// application in the print language.
		String before = application.getLanguage();
		// A null language prints in the current language.
		if ( language != null ) {
			application.setLanguage( language );
		}
		try {
			OOConnectionPool pool = application.getComponentOfType( OOConnectionPool.class );
			new TemplateProcessor().replace( application, pool, template, officeTemplate, output, format );
			// The replacer is released only after the file was written. When replace throws, it is
			// neither released nor is the result shown.
			if ( finalizeTemplate ) {
				template.finalize();
			}
			// The result is shown only once the output file exists.
			presentResultAction.perform( application );
		} finally {
			application.setLanguage( before );
		}
	}
}
