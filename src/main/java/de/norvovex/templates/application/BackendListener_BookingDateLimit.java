package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Each insert or update refreshes rights.
 */
public class BackendListener_BookingDateLimit extends DefaultActionListener {
	public void beforeInsert(ActionEvent actionEvent, Document document) {
		refresh(document);
	}

	public void beforeUpdate(ActionEvent actionEvent, Document document) {
		refresh(document);
	}
	
	/**
	 * Rejects a valid date in the past, and on new records a booking date on or before an existing
	 * limit.
	 */
	public boolean validityChecking(ActionEvent actionEvent, final Document document) {
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		if (!document.getValue("ValidDate").isNull()) {
			DateTime validDate = document.dateValue("ValidDate");
			DateTime today = application.getLocalTime().today();
			if (validDate.compareTo(today) < 0) {
				if ( validity == null )
					validity = new DocumentValidity(document, (byte) 2, null);
				else
					validity.add( document.getValidity() );
				validity.invalidateField("ValidDate", (byte) 2, "Valid date must not be past date");
			}
		}
		// State 0 limits the ordering check to new documents; the sort puts the earliest
		// conflicting limit first for the message.
		if (document.getState() == 0 && !document.getValue("BookingDate").isNull()) {
			Query query = Query.create(false, "BookingDateLimit");
			query.add( "BookingDate", ">=", document.getValue("BookingDate") );
			query.add( "Id", "!=", document.getValue("Id") );
			query.sort( "BookingDate", true );
			CollectionDocument futureBookings = application.performQuery(query);
			if (futureBookings.getDocumentCount() > 0) {
				Document other = futureBookings.getDocument(0);
				if (validity == null)
					validity = new DocumentValidity(document, (byte) 2, null);
				else
					validity.add( document.getValidity() );
				LocalizedString ls = new LocalizedString( "Validity", "Document must not predate existing booking date $0", other.getDisplayName() );
				validity.invalidateField( "BookingDate", (byte) 2, ls.toString(application) );
			}
		}
		acceptChange(actionEvent, document);
		if (validity == null)
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );
		if (validity != null) {
			document.setValidity(validity);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Accepts every change; no rule is checked.
	 */
	public boolean acceptChange(ActionEvent actionEvent, final Document document) {
		DocumentValidity validity = null;
		if (validity != null) {
			document.setValidity(validity);
			return false;
		} else {
			return true;
		}
	}
	
	private void refresh(Document document) {
		document.rightsChanged();
	}
}
