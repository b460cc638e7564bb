package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Handles transaction lifecycle commands by their action command string; any command not listed
 * here is ignored.
 */
public class BackendListener_Transaction implements ExtendedActionListener {

	public BackendListener_Transaction() {

	}

	@Override
	public void actionPerformed( final ActionEvent e ) throws Exception {

		final Document thisDoc = ( Document ) e.getSource();
		final Application application = thisDoc.getApplication();
		Projectile projectile = ( Projectile ) application
				.getComponentOfType( Projectile.class );

		if ( e.getActionCommand().equals( "AfterCreate" ) ) {

			// A new transaction is dated with the application's current time. The currency is
			// copied from the configuration only when one is configured; otherwise the field keeps
			// its value.
			DateTime today = application.now();
			thisDoc.setValue( "Date", new Value( today, ( byte ) 4 ) );

			ConfigDocument config = projectile.getConfig();

			DocumentLink link = config.getCurrency();

			if ( link != null ) {
				thisDoc.setValue( "Currency", link );
			}

		} else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( thisDoc );
		} else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( thisDoc );
		} else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {

		} else if ( e.getActionCommand().equals( "AfterInsert" ) ) {

		} else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {

		}
	}

	/**
	 * Merges the validator's result with any validity already on the document. Stores the merged
	 * validity and returns false when either of them is non-null.
	 */
	protected boolean valid( Document thisDoc ) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( thisDoc );
		acceptChange( thisDoc );

		if ( validity == null )
			validity = thisDoc.getValidity();
		else
			validity.add( thisDoc.getValidity() );

		if ( validity != null ) {
			thisDoc.setValidity( validity );

			return false;
		}

		return true;
	}

	protected boolean acceptChange( Document state ) {

		DocumentValidity validity = null;

		if ( validity != null ) {
			state.setValidity( validity );

			return false;
		}

		return true;
	}

}
