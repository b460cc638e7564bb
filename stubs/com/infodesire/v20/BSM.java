// Stand-in for the host framework (com.infodesire), which can't be had: the host's shortcuts.
package com.infodesire.v20;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.dialog.AnswerListener;
import com.infodesire.v20.gui.dialog.InputListener;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;

public final class BSM {

	/** An answer the user can give to a question. */
	public enum Answer {
		YES, NO
	}

	/** A value asked of the user, waiting for the entry. */
	public static class Input {

		private final LocalizeableObject text;
		private final InputListener listener;

		Input( LocalizeableObject text, InputListener listener ) {
			this.text = text;
			this.listener = listener;
		}

		/** The value the user entered; the request is then put away. */
		public void enter( com.infodesire.v20.application.Application application, Value value ) {
			synchronized( INPUTS ) {
				INPUTS.get( application ).remove( this );
			}
			listener.afterInput( value );
		}

		public LocalizeableObject getText() {
			return text;
		}
	}

	/** A question put to the user, waiting for the answer. */
	public static class Question {

		private final LocalizeableObject text;
		private final AnswerListener listener;
		private final Answer[] options;

		Question( LocalizeableObject text, AnswerListener listener, Answer[] options ) {
			this.text = text;
			this.listener = listener;
			this.options = options;
		}

		/** The user's answer, one of the options; the question is then put away. */
		public void answer( com.infodesire.v20.application.Application application, Answer answer ) {
			if( !java.util.Arrays.asList( options ).contains( answer ) ) {
				throw new IllegalArgumentException( answer + " is not an option" );
			}
			synchronized( QUESTIONS ) {
				QUESTIONS.get( application ).remove( this );
			}
			listener.afterAnswer( answer );
		}

		public LocalizeableObject getText() {
			return text;
		}
	}

	private static final java.util.Map<com.infodesire.v20.application.Application, java.util.List<Input>> INPUTS = new java.util.WeakHashMap<>();

	private static final java.util.Map<com.infodesire.v20.application.Application, java.util.List<Question>> QUESTIONS = new java.util.WeakHashMap<>();

	private BSM() {
	}

	/** Asks the user the question; the listener is told the answer, one of the options. */
	public static void answer( com.infodesire.v20.application.Application application, LocalizeableObject text,
		AnswerListener listener, Answer... options ) {
		synchronized( QUESTIONS ) {
			QUESTIONS.computeIfAbsent( application, key -> new java.util.ArrayList<>() ).add( new Question( text, listener, options ) );
		}
	}

	/** Offers the file to the user for download. */
	public static void download( com.infodesire.v20.application.Application application, java.io.File file ) {
		com.infodesire.v20.util.DownloadableFileset fileset = new com.infodesire.v20.util.DownloadableFileset( file.getParent() + "/", application, false );
		fileset.add( file.getName() );
		application.show( new com.infodesire.v20.util.FilesetView( application, file.getName(), fileset, "_new" ) );
	}

	/** The values asked of the user of the application and not entered yet, in order. */
	public static java.util.List<Input> getInputs( com.infodesire.v20.application.Application application ) {
		synchronized( INPUTS ) {
			return new java.util.ArrayList<>( INPUTS.getOrDefault( application, java.util.List.of() ) );
		}
	}

	/** The questions put to the user of the application and not answered yet, in order. */
	public static java.util.List<Question> getQuestions( com.infodesire.v20.application.Application application ) {
		synchronized( QUESTIONS ) {
			return new java.util.ArrayList<>( QUESTIONS.getOrDefault( application, java.util.List.of() ) );
		}
	}

	/** Asks the user for a value; the listener is told the value entered. */
	public static void input( com.infodesire.v20.application.Application application, LocalizeableObject text, InputListener listener ) {
		synchronized( INPUTS ) {
			INPUTS.computeIfAbsent( application, key -> new java.util.ArrayList<>() ).add( new Input( text, listener ) );
		}
	}

	/** Reports a fatal error to the host's log. */
	public static void fatal( Throwable throwable, String message ) {
		BsmLogger.logger.fatal( message, throwable );
	}

	/** Saves the document; a failure is logged, not thrown. */
	public static void saveQuietly( Document document, boolean force ) {
		try {
			document.save( force );
		} catch( DatastoreException | ApplicationException ex ) {
			document.getApplication().log( ex );
		}
	}

	/** The text of the key in the table, shown in the user's language. */
	public static LocalizedString local( String table, String key ) {
		return new LocalizedString( table, key );
	}

	/** The name of the thing, shown in the user's language. */
	public static LocalizedString name( String name ) {
		return new LocalizedString( "Name", name );
	}

	/** A text shown as it is, in every language. */
	public static LocalizedString untranslated( String text ) {
		return com.infodesire.v20.locale.Loc.untranslated( text );
	}

	/** Sends a mail to the address: it is kept in the outbox of the application's datastore. */
	public static void sendExternalMail( com.infodesire.v20.application.Application application, String address, String subject,
		String text ) throws DatastoreException {
		com.infodesire.v20.mail.mail2.persistency.PersistentMail mail = com.infodesire.v20.mail.mail2.persistency.PersistentMail
			.createNew( application, (byte) 0, "OUTBOX" );
		mail.addRecipient( new com.infodesire.v20.mail.mail2.recipient.EMailRecipient( address ) );
		mail.setSubject( subject );
		mail.setText( text );
		mail.setScheduled( application.now() );
		mail.store( "OUTBOX" );
	}
}
