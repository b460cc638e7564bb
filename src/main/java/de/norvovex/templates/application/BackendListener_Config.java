package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Keeps the Projectile component's config in step with this document after it is inserted or
 * updated.
 */
public class BackendListener_Config implements ExtendedActionListener{



    @Override
    public void actionPerformed(ActionEvent e) throws Exception {		
        Document document = (Document) e.getSource();
        if (e.getActionCommand().equals("AfterCreate")){
        } else if (e.getActionCommand().equals("ValidityChecking")){
            valid(document);
        } else if (e.getActionCommand().equals("AcceptChange")){
            acceptChange(document);
        } else if (e.getActionCommand().equals("AfterInsert")){
            Application application = document.getApplication();
            // Assumes a Projectile component is registered; without one the call on it fails.
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
            // Runs after the store so the component gets the saved document; nothing resets the
            // config when it is deleted.
            projectile.setConfig( document );
        } else if (e.getActionCommand().equals("AfterUpdate")){
            Application application = document.getApplication();
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
            projectile.setConfig( document );
        } else if (e.getActionCommand().equals("BeforeDelete")){
        }
    }

    

    protected boolean valid(Document document){
        DocumentValidator validator = new DocumentValidator();
        // The result is invalid whenever the validator or the document already holds a validity;
        // both are merged into one before it is set.
        DocumentValidity validity = validator.validate(document);
        acceptChange(document);
        if(validity == null)
            validity = document.getValidity();
        else
            validity.add(document.getValidity());
        if(validity != null){
            document.setValidity(validity);
            return false;
        }
        return true;
    }

    /**
     * Always returns true and never sets a validity, since the local validity is fixed at null.
     */
    protected boolean acceptChange(Document document){
        DocumentValidity validity = null;
        if(validity != null){
            document.setValidity(validity);
            return false;
        }
        return true;
    }
}
