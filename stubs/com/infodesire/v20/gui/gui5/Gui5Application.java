// Stand-in for the host framework (com.infodesire), which can't be had: the application of the web
// front end. The stand-in's application is one (its gui5() answers true).
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.buffer.CommitBuffer;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.locale.Translator;

import java.util.List;

public interface Gui5Application extends Translator {

	/** A short note to the user. */
	void bubble( com.infodesire.v20.locale.LocalizedString message );

	/** A short note to the user, of the severity. */
	void bubble( Severity severity, String message );

	/** The caption of the linked document, with its template's caption before it when asked. */
	String getCaption( com.infodesire.v20.document.DocumentLink link, boolean withType );

	/** The named collections (choices of fields). */
	com.infodesire.v20.datastore.CollectionManager getCollectionManager();

	/** The views whose fields are to be sent to the front end when the request ends. */
	CommitBuffer getCommitBuffer();

	/** The component of the type the server created. */
	<T> T getComponentOfType( Class<T> type );

	/** What the front end is sent for the request being handled. */
	Reply getCurrentTransaction();

	/** The view the reference addresses; with create one is opened when none is. */
	Gui5EnabledView getView( Gui5Ref ref, boolean create );

	/** The dock of the views the user opened. */
	Dock getDock();

	/** Logs the exception. */
	void log( Throwable throwable );

	/** Shows the list of documents to the user, sent with the reply; the third argument is the host's. */
	void showListDocument( Reply reply, com.infodesire.v20.document.CollectionDocument list, Object options );

	/** Has the front end read the choices of the view's field anew. */
	void updateDropdown( View view, String field );

	/**
	 * Sends the front end, for the request being handled, whether the user may edit each of the
	 * view's fields.
	 */
	static void updateEditable( Gui5EnabledView view, List<String> fields ) {
		Reply reply = view.getDocument().getApplication().getCurrentTransaction();
		for( String field : fields ) {
			com.infodesire.v20.gui.gui5.protocol.Value value = new com.infodesire.v20.gui.gui5.protocol.Value();
			value.name = field;
			value.editable = view.isFieldEnabled( field );
			reply.getValues().addValue( view.getRef(), value );
		}
	}
}
