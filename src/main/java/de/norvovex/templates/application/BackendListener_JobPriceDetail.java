package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.util.PricingUtils;

import java.awt.event.ActionEvent;

public class BackendListener_JobPriceDetail extends DefaultTemplateActionListener{

	@Override
	public void actionPerformed(ActionEvent actionEvent) throws Exception {
		super.actionPerformed(actionEvent);
	}
	
	
	/**
	 * New details start dated at the current local time.
	 */
	public void afterCreate(ActionEvent actionEvent, Document document)
	throws Exception {
		
		Application application = document.getApplication();
		
		document.setValue( "Date", application.getLocalTime().now() );
	}
	
	private boolean acceptChange(Document document){
		DocumentValidity validity = null;
		if (validity != null){
			document.setValidity(validity);
			return false;
		}
		return true;
		
	}
	
	/**
	 * Rejects a detail whose date matches another detail of the same header, and the same currency
	 * if one is set. Also rejects a date before the current booking date unless locks are
	 * overridden.
	 */
	public boolean validityChecking(ActionEvent actionEvent, Document document) {
		
		Application application = document.getApplication();
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = null;
		
		// die automatischen Validierungen ausführen
		validity = validator.validate(document);
		
		// Bei einer Änderung die Reaktionen durchführen
		acceptChange(document);
		
		if(validity == null){
			validity = document.getValidity();
		}
		else{
			validity.add(document.getValidity());
		}
		
		//test if there is another document having exactly the same date			
		
		Query query = new Query();			
		query.setAccessControl(false);
		query.setDocumentType("JobPriceDetail");
		query.add(Query.exp("JobPriceHeader","=",document.getValue("JobPriceHeader")));
		query.add(Query.exp("Date","=",document.getValue("Date")));
		// Leaves out this document itself, so re-saving an unchanged detail is not treated as a
		// duplicate.
		query.add(Query.exp("Id","!=",document.getValue("Id")));
		
		if ( document.hasValue( "Currency" ) ) {
			query.add( Query.exp( "Currency", "=", document.getValue( "Currency" ) ) );
		}

		CollectionDocument result = application.performQuery(query);

		if(result.getDocumentCount() > 0){

			if(validity == null){
				validity = new DocumentValidity(document, (byte) 2, null);
			}
			else{
				validity.add(document.getValidity());
			}
			
			validity.invalidateField("Date", (byte) 2, 
					"There is already another job price detail document using this date");
		}		
		
		//test if the document date predates the current booking date		
		
		boolean overrideLocks = PricingUtils.getOverrideLocks( application );
		if ( !overrideLocks ) {
			
			// A null booking date or an empty Date skips this check.
			DateTime bookingDate = PricingUtils.getCurrentBookingDate( application );
			
			if ( ( bookingDate != null ) && ( !document.getValue( "Date" ).isNull() ) ) {
				DateTime date = document.dateValue( "Date" );
				if ( date.compareTo( bookingDate ) < 0 ) {
					
					if ( validity == null ) {
						validity = new DocumentValidity( document, (byte) 2, null );
					}
					else {
						validity.add( document.getValidity() );
					}
					
					validity.invalidateField( "Date", (byte) 2, "Date predates booking date, please contact PMO" );
					
				}
			}
			
		}
		
		
		
		if(validity != null){
			document.setValidity( validity );
			return false;
		}
		return true;
	}
	

}
