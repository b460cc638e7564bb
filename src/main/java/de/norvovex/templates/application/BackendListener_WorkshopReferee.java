package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.event.ActionEvent;

/**
 * Requires exactly one of Contact or Employee to be filled.
 */
public class BackendListener_WorkshopReferee
extends DefaultTemplateActionListener
{


	@Override
	public boolean validityChecking( ActionEvent actionEvent, Document document )
	{
		//begin--customValidityChecking--
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		boolean contactIsFilled = false;
		boolean employeeIsFilled = false;
		// The document's validity is cleared before merging, so the merge below never picks up a
		// validity left from an earlier check.
		document.setValidity( null );
		
		// A field counts as filled only if it exists and holds a non-null value.
		if( document.hasValue( "Contact" ) &&
		    J.notNull( document.getValue( "Contact" ) ) )
		{
			contactIsFilled = true;
		}
		if( document.hasValue( "Employee" ) &&
		    J.notNull( document.getValue( "Employee" ) ) )
		{
			employeeIsFilled = true;
		}
		// Both filled and neither filled get the same treatment: each field is marked with an
		// error message.
		if( contactIsFilled && employeeIsFilled )
		{
			document.markError( 
				"Contact", new LocalizedString( "Error", "Only Contact or Employee have to be filled" ) );
			document.markError( 
				"Employee", new LocalizedString( "Error", "Only Contact or Employee have to be filled" ) );
		}
		else if( !contactIsFilled && !employeeIsFilled )
		{
			document.markError( 
				"Contact", new LocalizedString( "Error", "Please fill Contact or Employee" ) );
			document.markError( 
				"Employee", new LocalizedString( "Error", "Please fill Contact or Employee" ) );
		}

		if( validity == null )
		{
			validity = document.getValidity();
		}
		else
		{
			validity.add( document.getValidity() );
		}		
		
		
		// The validator result and the errors marked above, merged into it, decide the return value.
		if (validity != null) {
			document.setValidity (validity);
			return false;
		}
		return true;
		
		//end--customValidityChecking--
	}



}
