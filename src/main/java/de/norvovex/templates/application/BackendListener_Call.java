package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Action Listener für Calls.
 *
 */
public class BackendListener_Call extends DefaultActionListener {

	/**
	 * A new call gets the current time as its date and the current user, if any, as the person who
	 * handled it.
	 */
	@Override
	public void afterCreate( ActionEvent actionEvent, Document document ) throws Exception {
		Application application = document.getApplication();
		document.setValue( "Date", application.now() );
        Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
        Document employee = projectile.getUser();
        if( employee != null ) {
            document.setValue( "HandledBy", employee.createDocumentLink() );
        }
	}


}
