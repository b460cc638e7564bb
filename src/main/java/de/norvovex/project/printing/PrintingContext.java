package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * What a printout is made of: the application, the kind of document printed and the document, for
 * the file name patterns of the printing settings.
 */
public class PrintingContext {

	/** The kinds of documents printed. */
	public enum Type {
		Offer, Order
	}

	/**
	 * All three are set once at construction and never changed; the constructor checks none of
	 * them for null.
	 */
	private final Application application;
	private final Type type;
	private final Document document;

	public PrintingContext( Application application, Type type, Document document ) {
		this.application = application;
		this.type = type;
		this.document = document;
	}

	public Application getApplication() {
		return application;
	}

	public Document getDocument() {
		return document;
	}

	public Type getType() {
		return type;
	}
}
