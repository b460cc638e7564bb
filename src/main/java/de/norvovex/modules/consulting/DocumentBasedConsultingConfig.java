package de.norvovex.modules.consulting;

import com.infodesire.v20.document.Document;

/**
 * The settings of the consulting module, kept in a document.
 */
public class DocumentBasedConsultingConfig {

	private final Document document;

	public DocumentBasedConsultingConfig( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/** Whether work is costed by the assessable time (AssessableTime) rather than the tracked time. */
	public boolean getUseAssessableTime() {
		// An unset value counts as false. The null check comes first, so booleanValue is read only
		// on a set value.
		return !document.getValue( "UseAssessableTime" ).isNull() && document.booleanValue( "UseAssessableTime" );
	}
}
