package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Listener for ASB documents; same validity merge as the other template listeners, all other
 * actions go to the default listener.
 */
public class BackendListener_ASBDocument
    extends DefaultTemplateActionListener
{

    public void actionPerformed( ActionEvent e )
    throws Exception
    {
        super.actionPerformed( e );
    }

    @SuppressWarnings( "unused" )
    private boolean acceptChange( Document document )
    {

        DocumentValidity validity = null;

        if( validity != null )
        {
            document.setValidity( validity );
            return false;
        }

        return true;

    }

    /**
     * Returns false when the validator or the document itself reports a validity, storing the
     * merged result on the document.
     */
    public boolean validityChecking( ActionEvent e, Document document )
    {
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( document );
        // Result ignored; acceptChange never sets a validity, so this has no effect.
        acceptChange( document );

        if( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        if( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;
    }

}
