package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class BackendListener_CostUnit extends DefaultActionListener {

    public void afterCreate( ActionEvent actionEvent, Document document ) throws Exception {

        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        // The creation date is set to the current application time, and the current user, if any,
        // becomes Responsible.
        document.setValue( "DateCreation", application.now() );

        Document user = projectile.getUser();
        if ( user != null ) {
            document.setValue( "Responsible", user.createDocumentLink() );
        }

    }

    @Override
    public boolean validityChecking( ActionEvent actionEvent, Document document ) {

        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        DocumentValidator documentValidator = new DocumentValidator();
        DocumentValidity validity = documentValidator.validate( document );
        acceptChange( actionEvent, document );
        if ( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        if ( validity != null ) {
            document.setValidity( validity );
            // A validity whose level is 0 still gets stored on the document, but it does not fail
            // the check.
            if ( validity.getValidity() == 0 ) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Always returns true; the local validity is always null.
     */
    public boolean acceptChange( ActionEvent actionEvent, Document document ) {
        DocumentValidity val = null;

        if ( val != null ) {
            document.setValidity( val );
            return false;
        }

        return true;
    }

}
